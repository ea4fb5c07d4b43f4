package hms.model.basin.reservoir;

import hms.model.basin.BasinElement2;
import hms.model.basin.ReservoirElement;
import hms.model.basin.hydraulics.Spillway;
import hms.model.basin.sediment.TailwaterListener;
import hms.model.basin.sediment.TailwaterRecord;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

/**
 * The downstream side of a reservoir's outlets: the tailwater of the main outlet and that of the
 * auxiliary outlet, and the release through each (OutflowCurve). A change to either tailwater is
 * told to the registered TailwaterListeners with a flag saying which of the two changed. The
 * tailwaters belong to the reservoir (of): a route that releases through outlets (RouteElement)
 * answers with its reservoir's.
 */
public interface ReservoirBasin extends OutflowCurve
{
	/** The tailwater side of the reservoir element, the same one on every call. */
	static ReservoirBasin of(BasinElement2 reservoir)
	{
		return Tailwaters.OF_RESERVOIR.computeIfAbsent(reservoir, Tailwaters::new);
	}

	TailwaterRecord getMainTailwater();

	TailwaterRecord getAuxTailwater();

	/** The tailwater of the auxiliary outlet (getAuxTailwater). */
	default TailwaterRecord getAuxiliaryTailwater()
	{
		return getAuxTailwater();
	}

	void addListener(TailwaterListener listener);

	void removeListener(TailwaterListener listener);

	/** Tells the listeners of a change; called by the tailwater records. */
	void fire(Consumer<TailwaterListener> callback);

	/** The tailwaters of one reservoir; its release is that of the reservoir's current route. */
	final class Tailwaters implements ReservoirBasin
	{
		/** The tailwater side of each reservoir element, made on first asking and kept while the element lives. */
		private static final Map<BasinElement2, ReservoirBasin> OF_RESERVOIR = Collections.synchronizedMap(new WeakHashMap<>());

		/** Weak: the map of tailwaters lets a reservoir go with its entry. */
		private final WeakReference<BasinElement2> reservoir;
		private final List<TailwaterListener> listeners = new ArrayList<>();
		private final TailwaterRecord mainTailwater = new TailwaterRecord(this, true);
		private final TailwaterRecord auxTailwater = new TailwaterRecord(this, false);

		/** The tailwaters of the reservoir (null: of no reservoir, releasing nothing). */
		public Tailwaters(BasinElement2 reservoir)
		{
			this.reservoir = new WeakReference<>(reservoir);
		}

		@Override
		public TailwaterRecord getMainTailwater()
		{
			return mainTailwater;
		}

		@Override
		public TailwaterRecord getAuxTailwater()
		{
			return auxTailwater;
		}

		@Override
		public void addListener(TailwaterListener listener)
		{
			synchronized (listeners)
			{
				listeners.add(listener);
			}
		}

		@Override
		public void removeListener(TailwaterListener listener)
		{
			synchronized (listeners)
			{
				listeners.remove(listener);
			}
		}

		@Override
		public void fire(Consumer<TailwaterListener> callback)
		{
			List<TailwaterListener> copy;
			synchronized (listeners)
			{
				copy = new ArrayList<>(listeners);
			}
			copy.forEach(callback);
		}

		@Override
		public double discharge(double elevation, boolean auxiliary)
		{
			if (reservoir.get() instanceof ReservoirElement element && element.getRouteElement() instanceof OutflowCurve curve)
				return curve.discharge(elevation, auxiliary);
			return 0.0;
		}

		@Override
		public double discharge(double elevation)
		{
			return discharge(elevation, false) + discharge(elevation, true);
		}
	}

	/**
	 * The spillway at the index (from 0) among the reservoir's spillways, with its gates; none
	 * (null) where the route has no such spillway.
	 */
	default Spillway getSpillway(int index)
	{
		return null;
	}
}
