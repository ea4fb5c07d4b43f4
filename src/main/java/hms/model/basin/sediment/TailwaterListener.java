package hms.model.basin.sediment;

import hms.ParamRange;
import hms.model.basin.reservoir.ReservoirBasin;

/**
 * Told of the changes to the tailwaters of a reservoir (ReservoirBasin); each callback says
 * whether the main or the auxiliary tailwater changed. Constructing one registers it with the
 * reservoir, detach takes it off. Every callback does nothing here; a subclass overrides the ones
 * it needs. refresh tells every callback the current state of both tailwaters.
 */
public abstract class TailwaterListener
{
	private ReservoirBasin reservoir;

	protected TailwaterListener(ReservoirBasin reservoir)
	{
		this.reservoir = reservoir;
		if (reservoir != null)
			reservoir.addListener(this);
	}

	/** Stops listening; repeated calls do nothing. */
	public void detach()
	{
		ReservoirBasin r = reservoir;
		if (r == null)
			return;
		r.removeListener(this);
		reservoir = null;
	}

	/** Tells every callback the current settings of both tailwaters. */
	public void refresh()
	{
		ReservoirBasin r = reservoir;
		if (r == null)
			return;
		for (TailwaterRecord record : new TailwaterRecord[] {r.getMainTailwater(), r.getAuxTailwater()})
		{
			boolean main = record.isMainTailwater();
			onTailwaterTypeChanged(main, record.getMethod());
			onRatingCurveChanged(main, record.getRatingCurveTable());
			onStageGageChanged(main, record.getStageGage());
			onFixedStageChanged(main, record.getFixedStage());
		}
	}

	public void onTailwaterTypeChanged(boolean main, TailwaterMethod method)
	{
	}

	public void onRatingCurveChanged(boolean main, String table)
	{
	}

	public void onStageGageChanged(boolean main, String gage)
	{
	}

	public void onFixedStageChanged(boolean main, ParamRange stage)
	{
	}
}
