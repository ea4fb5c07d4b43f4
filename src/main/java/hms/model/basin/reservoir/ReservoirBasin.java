package hms.model.basin.reservoir;

import hms.model.basin.Reservoir;
import hms.model.basin.sediment.TailwaterListener;
import hms.model.basin.sediment.TailwaterRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

/**
 * The downstream side of a reservoir's outlets: the tailwater of the main outlet and that of the
 * auxiliary outlet. A change to either is told to the registered TailwaterListeners with a flag
 * saying which of the two changed.
 */
public class ReservoirBasin
{
	/** The tailwater side of each reservoir element, made on first asking and kept while the element lives. */
	private static final Map<Reservoir, ReservoirBasin> OF_RESERVOIR = Collections.synchronizedMap(new WeakHashMap<>());

	/** The tailwater side of the reservoir element, the same one on every call. */
	public static ReservoirBasin of(Reservoir reservoir)
	{
		return OF_RESERVOIR.computeIfAbsent(reservoir, r -> new ReservoirBasin());
	}

	private final List<TailwaterListener> listeners = new ArrayList<>();
	private final TailwaterRecord mainTailwater = new TailwaterRecord(this, true);
	private final TailwaterRecord auxTailwater = new TailwaterRecord(this, false);

	public TailwaterRecord getMainTailwater()
	{
		return mainTailwater;
	}

	public TailwaterRecord getAuxTailwater()
	{
		return auxTailwater;
	}

	public void addListener(TailwaterListener listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	public void removeListener(TailwaterListener listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}

	/** Tells the listeners of a change; called by the tailwater records. */
	public void fire(Consumer<TailwaterListener> callback)
	{
		List<TailwaterListener> copy;
		synchronized (listeners)
		{
			copy = new ArrayList<>(listeners);
		}
		copy.forEach(callback);
	}

	/**
	 * The spillway at the index (from 0) among the reservoir's spillways, with its gates; none
	 * (null) where the route has no such spillway.
	 */
	public hms.model.basin.hydraulics.Spillway getSpillway(int index)
	{
		return null;
	}
}
