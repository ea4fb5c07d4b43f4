package hms.model.basin.sediment;

import hms.model.TimeStep;
import hms.model.basin.SimulationContext;
import hms.model.data.HmsTimeSeries;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.List;

/**
 * 001's base of a reservoir pool's evaporation method (ZeroEvaporation) in the element it computes
 * in: its method (the reservoir route's EvaporationMethod), the series a run loads and steps, the
 * ratio of the evaporation it takes from the pool, and its block in a basin file ("Evaporation:
 * method" through "End Evaporation:"), which the subclass reads and closes.
 */
public abstract class EvaporationMethod
{
	private final SimulationContext context;

	protected EvaporationMethod(SimulationContext context)
	{
		this.context = context;
	}

	protected EvaporationMethod(EvaporationMethod source, SimulationContext context)
	{
		this(context);
	}

	/** The element the evaporation computes in. */
	public SimulationContext getContext()
	{
		return context;
	}

	/** Takes the settings of another evaporation of the same method. */
	public abstract void applySettings(EvaporationMethod settings);

	/** The method, as the reservoir route names it. */
	public abstract hms.model.basin.reservoir.EvaporationMethod getType();

	/** Loads the series the run reads over the calendar period. */
	public abstract void loadSeries(LocalDateTime calendarStartDate, LocalDateTime calendarEndDate, int evap);

	/** Computes the step. */
	public abstract void applyStep(TimeStep timeStep, double cmp);

	public abstract List<HmsTimeSeries> getTimeSeries();

	public abstract void setAverageTemperatureMode(int mode);

	public abstract int getVersion();

	/** The part of the evaporation that is taken from the pool. */
	public abstract double computeRatio(double evaporation, double cmp);

	public abstract void renameSeries(String oldName, String newName, String evap);

	/** Reads the records of the block after its "Evaporation:" record. */
	public abstract void loadProperties(List<PropertyEntry> records);

	/** Writes the first record of the block; the subclass writes the rest and its end. */
	public void writeSummary(PrintWriter pw)
	{
		StringBuilder text = new StringBuilder();
		for (String word : getType().name().split("_"))
		{
			if (text.length() > 0)
				text.append(' ');
			text.append(word.charAt(0)).append(word.substring(1).toLowerCase());
		}
		pw.println("     Evaporation: " + text);
	}
}
