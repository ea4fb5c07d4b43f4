/*
 * Stands in for the reservoir's simulation context with fixed answers: name Pond, unit system 2, a
 * 60-minute step, a stage present at 0, and no series or sediment grades. Both report paths append
 * just the message code to errors, so tests compare codes in the order they arrived.
 */
package hms.model.basin.hydraulics;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.BasinElement;
import hms.model.basin.SimulationContext;
import hms.model.basin.sediment2.ProjectTemperatureMethod;
import hms.model.data.TimeSeriesRecord;

import java.util.ArrayList;
import java.util.List;

/** A reservoir as the hydraulics tests see it: SI units, and the codes of the messages it got. */
class HydraulicsContext implements SimulationContext {

    final List<Integer> errors = new ArrayList<>();

    public String getName() { return "Pond"; }
    public int getUnitSystem() { return 2; }
    /**
     * Arguments, level and destination are dropped, so a warning and an error with the same code
     * look alike here.
     */
    public void report(int code, Object[] args, ErrorLevel level, ErrorDestination destination) { errors.add(code); }
    public void reportError(int code, Object[] args, ErrorLevel level, ErrorDestination destination) { errors.add(code); }
    public void markModified() { }
    public int getTimeStep() { return 60; }
    public TimeSeriesRecord getInflowSeries() { return null; }
    public TimeSeriesRecord getLocalFlowSeries() { return null; }
    public TimeSeriesRecord getIncludedFlowSeries() { return null; }
    public boolean isIncludedFlowUsed() { return false; }
    public TimeSeriesRecord getMainRecord() { return null; }
    public TimeSeriesRecord getAuxiliaryRecord() { return null; }
    public boolean hasAuxiliary() { return false; }
    public ProjectTemperatureMethod getSedimentGrades() { return null; }
    public boolean hasStage() { return true; }
    public double getCurrentStage() { return 0.0; }
    /**
     * Returns 0 without linking anything, and clearConnection does nothing either.
     */
    public int connect(BasinElement element, boolean reciprocal) { return 0; }
    public void clearConnection() { }
}
