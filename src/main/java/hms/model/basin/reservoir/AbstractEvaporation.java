package hms.model.basin.reservoir;

import hms.model.basin.ReservoirElement;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The evaporation of one reservoir (MonthlyEvaporation): its settings, its listeners and the time
 * of the step the route computes. In a basin file it is the block "Evaporation: method" through
 * "End Evaporation:" in the reservoir's route records.
 */
public abstract class AbstractEvaporation implements Evaporation
{
	private final ReservoirElement reservoir;
	/** The end of the step being computed (setTime). */
	private LocalDateTime time;
	protected final List<EvaporationListenerBase> listeners = new ArrayList<>();

	protected AbstractEvaporation(ReservoirElement reservoir)
	{
		this.reservoir = reservoir;
	}

	protected AbstractEvaporation(AbstractEvaporation source, ReservoirElement reservoir)
	{
		this(reservoir);
		time = source.time;
	}

	public ReservoirElement getReservoir()
	{
		return reservoir;
	}

	/** Counts the problems that keep the evaporation from computing. */
	public abstract int validate();

	public abstract void setPrecision(int n);

	/** Takes the settings of another evaporation of the same method. */
	public abstract void copyFrom(Evaporation source);

	/** Reads the records of the evaporation block (after its "Evaporation:" record). */
	public abstract void readParameters(List<PropertyEntry> params);

	/** Writes the first record of the block; the subclass writes the rest and its end. */
	public void writeDetails(PrintWriter writer)
	{
		writer.println("     Evaporation: " + label(getType()));
	}

	/** The method as the basin file names it ("Monthly Evaporation"). */
	static String label(EvaporationMethod method)
	{
		StringBuilder text = new StringBuilder();
		for (String word : method.name().split("_"))
		{
			if (text.length() > 0)
				text.append(' ');
			text.append(word.charAt(0)).append(word.substring(1).toLowerCase());
		}
		return text.toString();
	}

	/** The time at the end of the step being computed. */
	public LocalDateTime getTime()
	{
		return time;
	}

	public void setTime(LocalDateTime time)
	{
		this.time = time;
	}

	/** The reservoir's basin must be saved again. */
	protected void markChanged()
	{
		reservoir.setModified(true);
	}

	void addListener(EvaporationListenerBase listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	void removeListener(EvaporationListenerBase listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}
}
