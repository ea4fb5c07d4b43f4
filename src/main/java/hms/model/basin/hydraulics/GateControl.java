package hms.model.basin.hydraulics;

import hms.model.basin.SimulationContext;
import hms.model.data.HmsTimeSeries;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * What sets the opening of a gate (Outlet) at each time of a run (PercentGateControl). In a basin
 * file it is the block "Gate Control: type" through "End Gate Control:" in the gate's block. Its
 * listeners are told of its changes after beginChange marks the element modified.
 */
public abstract class GateControl
{
	private Outlet outlet;
	private final List<Object> listeners = new ArrayList<>();

	protected GateControl(Outlet outlet)
	{
		this.outlet = outlet;
	}

	/** The control for the text after "Gate Control:"; null for a type not known. */
	public static GateControl create(String text, Outlet outlet)
	{
		ElementType type = ElementType.fromString(text);
		if (type == ElementType.ADJUSTABLE_GATE_CONTROL)
			return new AdjustableGateControl(outlet);
		return type == ElementType.PERCENT_TIME_SERIES ? new PercentGateControl(outlet) : null;
	}

	public abstract ElementType getControlType();

	/** Takes what the control needs before a run starts. */
	public abstract void initialize();

	public abstract int validate();

	public abstract void setPrecision(int precision);

	public abstract void copyFrom(GateControl control);

	/** Reads the records of the control's block. */
	public abstract void readProperties(List<PropertyEntry> properties);

	/** Writes the control's block. */
	public abstract void printSummary(PrintWriter writer);

	/** The gate opening at the time; -3.4028234663852886E38 when undefined. */
	public abstract double getGateOpening(LocalDateTime time);

	/** The percent the gate is open at the time; -3.4028234663852886E38 when undefined. */
	abstract double getSeriesPercent(LocalDateTime time);

	/**
	 * A run starts: the control makes its series for the window (fillSeries), takes what it needs
	 * (initialize) and sets the values the run starts from (updateSeries).
	 */
	public void startRun(LocalDateTime start, LocalDateTime end, int intervalMinutes)
	{
		fillSeries(start, end, intervalMinutes);
		initialize();
		updateSeries(true);
	}

	/** Labels the series the control keeps for a run (an adjustable gate's openings); this one keeps none. */
	public void setDataSource(String collection, String tag, String dataType)
	{
	}

	/** Makes room in the control's run series for the window; this one keeps none. */
	public void fillSeries(LocalDateTime start, LocalDateTime end, int intervalMinutes)
	{
	}

	/** Sets the first values of the control's run series; this one keeps none. */
	public void updateSeries(boolean reset)
	{
	}

	/** The control's run series forget their last reading; this one keeps none. */
	public void reset()
	{
	}

	/** The series a run computed for the control (the results it shows); none here. */
	public List<HmsTimeSeries> getTimeSeries()
	{
		return new ArrayList<>();
	}

	/** Lets go of what the control holds. */
	public void release()
	{
		synchronized (listeners)
		{
			listeners.clear();
		}
		outlet = null;
	}

	public Outlet getOutlet()
	{
		return outlet;
	}

	/** The element the gate reports to. */
	public SimulationContext getContext()
	{
		return outlet.getContext();
	}

	/** A change is coming: the element must be saved again. */
	protected void beginChange()
	{
		SimulationContext context = outlet == null ? null : getContext();
		if (context != null)
			context.markModified();
	}

	/** A copy of the listeners (PercentGateListener and others). */
	public List<Object> getListeners()
	{
		synchronized (listeners)
		{
			return new ArrayList<>(listeners);
		}
	}

	public void addListener(Object listener)
	{
		synchronized (listeners)
		{
			listeners.add(listener);
		}
	}

	public void removeListener(Object listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}
}
