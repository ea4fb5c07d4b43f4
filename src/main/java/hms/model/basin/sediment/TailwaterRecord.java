package hms.model.basin.sediment;

import hms.ParamRange;
import hms.model.basin.reservoir.ReservoirBasin;

/**
 * The tailwater of one outlet of a reservoir (main or auxiliary): how the stage below the outlet
 * is found (TailwaterMethod) and what that method reads: a rating curve (stage-flow table) for the
 * outflow and total downstream flow methods, a stage gage for the specified stage method, a fixed
 * stage for the fixed stage method. Empty names and an empty fixed stage mean not set. Each change
 * that alters a value is told to the reservoir's tailwater listeners.
 */
public class TailwaterRecord
{
	private final ReservoirBasin reservoir;
	private final boolean main;
	private TailwaterMethod method = TailwaterMethod.NONE;
	private String ratingCurveTable = "";
	private String stageGage = "";
	private final ParamRange fixedStage = new ParamRange();

	public TailwaterRecord(ReservoirBasin reservoir, boolean main)
	{
		this.reservoir = reservoir;
		this.main = main;
	}

	public boolean isMainTailwater()
	{
		return main;
	}

	public TailwaterMethod getMethod()
	{
		return method;
	}

	public void setMethod(TailwaterMethod value)
	{
		TailwaterMethod newMethod = value == null ? TailwaterMethod.NONE : value;
		if (newMethod == method)
			return;
		method = newMethod;
		reservoir.fire(l -> l.onTailwaterTypeChanged(main, newMethod));
	}

	public String getRatingCurveTable()
	{
		return ratingCurveTable;
	}

	public void setRatingCurveTable(String name)
	{
		String value = name == null ? "" : name;
		if (value.equals(ratingCurveTable))
			return;
		ratingCurveTable = value;
		reservoir.fire(l -> l.onRatingCurveChanged(main, value));
	}

	public String getStageGage()
	{
		return stageGage;
	}

	public void setStageGage(String name)
	{
		String value = name == null ? "" : name;
		if (value.equals(stageGage))
			return;
		stageGage = value;
		reservoir.fire(l -> l.onStageGageChanged(main, value));
	}

	public ParamRange getFixedStage()
	{
		return fixedStage;
	}

	/** Sets the fixed stage from text; blank text unsets it, text that is no number is ignored. */
	public void setFixedStage(String text)
	{
		String value = text == null ? "" : text.trim();
		if (value.equals(fixedStage.toString()))
			return;
		if (fixedStage.setValue(value) == -1)
			return;
		reservoir.fire(l -> l.onFixedStageChanged(main, fixedStage));
	}

	/** Whether this is the main outlet's tailwater (isMainTailwater). */
	public boolean isMain()
	{
		return isMainTailwater();
	}

	/** The tailwater method (getMethod). */
	public TailwaterMethod getOptions()
	{
		return getMethod();
	}

	public void setOptions(TailwaterMethod value)
	{
		setMethod(value);
	}

	/** The rating curve (getRatingCurveTable). */
	public String getRatingCurve()
	{
		return getRatingCurveTable();
	}

	public void setRatingCurve(String name)
	{
		setRatingCurveTable(name);
	}
}
