package hms.model.basin;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.sediment.SedimentParameters;
import hms.model.basin.sediment2.ProjectTemperatureMethod;
import hms.model.basin.sediment2.SedimentListener;
import hms.model.project.Project2;
import hms.model.data.TimeSeriesRecord;

/**
 * The element that 001's reservoir methods (sediment traps, evaporation, outlets, dam tops, gate
 * controls) compute in, as they see it: its name and unit system, its message log, the flow
 * records the methods read (inflow, local and included flow, the main and auxiliary outflow), its
 * stage, and its connection to an element downstream. A 2-D connection whose downstream element
 * is such a context takes its stage from it.
 */
public interface SimulationContext
{
	String getName();

	int getUnitSystem();

	/** Logs a message of the element's computation. */
	void report( int code, Object[] args, ErrorLevel level, ErrorDestination destination );

	/** Reports a message about the element's data. */
	void reportError( int code, Object[] args, ErrorLevel level, ErrorDestination destination );

	/** The element's data changed. */
	void markModified();

	/** The time step of the compute, in minutes. */
	int getTimeStep();

	TimeSeriesRecord getInflowSeries();

	TimeSeriesRecord getLocalFlowSeries();

	TimeSeriesRecord getIncludedFlowSeries();

	/** True when the included flow, not the inflow alone, enters the element. */
	boolean isIncludedFlowUsed();

	TimeSeriesRecord getMainRecord();

	TimeSeriesRecord getAuxiliaryRecord();

	boolean hasAuxiliary();

	ProjectTemperatureMethod getSedimentGrades();

	/** True when the element computes a stage. */
	boolean hasStage();

	/** The stage at the current time step. */
	double getCurrentStage();

	/** Connects the element to the other one; 0 on success. */
	int connect( BasinElement element, boolean reciprocal );

	/** Drops the element's connection. */
	void clearConnection();

	/** The run the element computes in; none (null) outside a run. */
	default Project2 getSimulation()
	{
		return null;
	}

	/** The run the element's basin computes in (its clock and pass); none (null) outside a run. */
	default Project2 getRun()
	{
		Basin basin = getBasinModel();
		return basin == null ? null : basin.getRun();
	}

	/** The options of the run: the context itself answers them (isMissingDataAllowed). */
	default SimulationContext getRunOptions()
	{
		return this;
	}

	/** True when the run computes over missing gage data (filled) rather than stopping. */
	default boolean isMissingDataAllowed()
	{
		return false;
	}

	/** The pool of a reservoir element; none (null) for other elements. */
	default ReservoirPool getReservoir()
	{
		return null;
	}

	/** The pool's storage-elevation curve: the pool itself. */
	default ReservoirPool getStorageCurve()
	{
		return getReservoir();
	}

	/** The pool's bed definition (width, deposition): the pool itself. */
	default ReservoirPool getDefinition()
	{
		return getReservoir();
	}

	/**
	 * The basin's sediment settings (hindered settling, fall velocity method); none (null) when
	 * the basin has none, which 001's methods take as clear-water settling.
	 */
	default SedimentSettings getSedimentMethod()
	{
		return null;
	}

	/** The listener told of each step's sediment; none (null) when nothing listens. */
	default SedimentListener getSedimentListener()
	{
		return null;
	}

	/** The basin the element stands in; none (null) outside one. */
	default Basin getBasinModel()
	{
		return null;
	}

	/** The sediment limits of the element's pool (none: no limits). */
	default SedimentParameters getSedimentParameters()
	{
		return new SedimentParameters();
	}
}
