/*
 * Models a node that gathers its upstream inflows. Each time step or period it copies the combined
 * inflow into its own outflow series, then feeds flow statistics and an optional period listener.
 * When the local flow option is on, it splits that outflow into two lazily created series. Inflows
 * from subbasin and source elements are summed into the simulated local flow series, and every
 * other inflow is subtracted from the outflow to leave the local flow series. Flow work runs under
 * updateSemaphore or computeSemaphore, a separate sediment pass sums the input loads, and a
 * BlendHelper is attached only while the element is routed.
 */
package hms.model.basin;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ParamRange;
import hms.model.NumericMethodParameter;
import hms.model.basin.blend.BlendType;
import hms.model.basin.helper.BlendHelper;
import hms.model.basin.erosion.SedimentLoadSeries;
import hms.model.data.HmsTimeSeries;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.DataComparators;
import hms.model.data.MeasuredValue;
import hms.model.data.store.ElementDataModel;
import hms.model.element.ElementType;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.util.List;
import java.util.Optional;

/**
 * The JunctionElement combines the flows of its upstream elements at a point
 */
public class JunctionElement extends ComputeElement {

    /**
     * Created on the first call to observedFlowGage with the LOCAL_FLOW kind; the methods below
     * reach it through that call.
     */
    TimeSeriesRecord localFlowSeries;          // The observed incremental flow
    /**
     * Created on the first call to observedStageGage with the SIMULATED_LOCAL_FLOW kind.
     */
    TimeSeriesRecord simulatedLocalFlowSeries; // The simulated incremental flow
    /**
     * Non-null only while routing is enabled; kept in step with the parent's helper through
     * setBlendHelper.
     */
    private BlendHelper blendHelper;

    /**
     * Construct an JunctionElement
     */
    public JunctionElement(String name, int id, int color, Basin basin, double x, double y, double labeloffsetx, double labeloffsety) {
        super(name, id, color, basin, x, y, labeloffsetx, labeloffsety);
        // Creates both local flow series up front; routed junctions also get a BlendHelper.
        observedFlowGage();

        observedStageGage();

        if (isRouted()) enableRouting();
    }

    public JunctionElement(Basin newBasinModel, JunctionElement sourceJunction) {
        super(newBasinModel, sourceJunction);

        // Same setup as the main constructor; the new element's series fields start null, so it
        // gets its own local flow series rather than the source's.
        observedFlowGage();
        observedStageGage();
        if (isRouted()) enableRouting();
    }

    @Override
    public void refreshBlendState() {
        // Re-evaluates routing after the parent updates its blend state, attaching or detaching
        // the helper to match isRouted.
        super.refreshBlendState();

        if (isRouted()) {
            enableRouting();
        } else {
            disableRouting();
        }
    }

    private BlendHelper enableRouting() {
        // An existing helper is reused, so repeated refreshes while routed keep a single helper.
        if (blendHelper == null) {
            blendHelper = new BlendHelper(this);
            this.setBlendHelper(blendHelper);
        }

        return blendHelper;
    }

    private void disableRouting() {
        // Detaches the old helper before dropping it, then passes null to the parent so both
        // references clear together.
        if (blendHelper != null) blendHelper.detach();
        this.blendHelper = null;
        this.setBlendHelper(blendHelper);
    }

    @Override
    public synchronized int addElement(NetworkElement newElement) {
        // Only other junctions are passed to the parent; any other element type is dropped
        // silently, and the result is 0 either way.
        if (newElement.getElementType().equals(ElementType.JUNCTION)) {
            super.addElement(newElement);
        }
        return 0;
    }


    /**
     * Check whether the local flow series are computed for this junction
     *
     * @return boolean
     */
    private boolean findComputationAncestor() {
        // Gate for all local flow output: when the local flow option is off, no local flow series
        // are reported and updateFlowSeries fills them with a fixed value.
        return getLocalFlowOption().isEnabled();
    }

    @Override
    public List getOutputTimeSeries() {
        // Builds on the parent's list, adding the combined inflow whenever it exists.
        List outTimeSeries = super.getOutputTimeSeries();

        HmsTimeSeries inflowSeries = getCombinedInflowTimeSeries();
        if (inflowSeries != null) {
            inflowSeries.setSeriesTag(SeriesTag.of(SeriesKind.COMBINED_INFLOW));
            outTimeSeries.add(inflowSeries);
        }

        // Unregulated inflow is reported only while the element is currently regulated.
        if (isRegulatedNow()) {
            HmsTimeSeries unregInflow = getUnregulatedInflow().toTimeSeries();
            if (unregInflow != null) {
                unregInflow.setSeriesTag(SeriesTag.of(SeriesKind.COMBINED_UNREGULATED_INFLOW));
                outTimeSeries.add(unregInflow);
            }
        }

        // Without the local flow option the list stops after the inflow series.
        if (!findComputationAncestor()) {
            return outTimeSeries;
        }

        // observedFlowGage holds the local flow and observedStageGage the simulated local flow, as
        // updateFlowSeries fills them; the tags here follow that split.
        TimeSeriesRecord series = observedFlowGage();
        if (series != null) {
            HmsTimeSeries localFlowSeries = series.toTimeSeries();
            if (localFlowSeries != null) {
                localFlowSeries.setSeriesTag(SeriesTag.of(SeriesKind.LOCAL_FLOW));
                outTimeSeries.add(localFlowSeries);
            }
        }

        series = observedStageGage();
        if (series != null) {
            HmsTimeSeries simulatedLocalFlow = series.toTimeSeries();
            if (simulatedLocalFlow != null) {
                simulatedLocalFlow.setSeriesTag(SeriesTag.of(SeriesKind.SIMULATED_LOCAL_FLOW));
                outTimeSeries.add(simulatedLocalFlow);
            }
        }


        return outTimeSeries;
    }

    @Override
    public List getOutputKinds() {
        // Lists combined inflow always and unregulated inflow only while regulated, matching
        // getOutputTimeSeries.
        List outputKinds = super.getOutputKinds();
        outputKinds.add(SeriesTag.of(SeriesKind.COMBINED_INFLOW));
        if (isRegulatedNow()) {
            outputKinds.add(SeriesTag.of(SeriesKind.COMBINED_UNREGULATED_INFLOW));
        }

        if (!findComputationAncestor()) {
            return outputKinds;
        }

        outputKinds.add(SeriesTag.of(SeriesKind.LOCAL_FLOW));
        // Simulated local flow is listed only for an actual blend type, not UNSPECIFIED_BLEND or
        // NO_BLEND.
        if ((getBlendType() != BlendType.UNSPECIFIED_BLEND) && (getBlendType() != BlendType.NO_BLEND)) {
            outputKinds.add(SeriesTag.of(SeriesKind.SIMULATED_LOCAL_FLOW));
        }

        return outputKinds;
    }

    /**
     * Get the elemetType for this JunctionElement
     *
     * @return ElementType.JUNCTION
     */
    @Override
    public ElementType getElementType() {
        return ElementType.JUNCTION;
    }


    @Override
    public int countBlendEntries() {
        // Adds nothing to the parent's count.
        return super.countBlendEntries();
    }


    /**
     * Reset the element in preparation for a simulation
     */
    @Override
    public void resetForSimulation() {
        Project2 simParams = getSimulationRun();
        // Replaces the data model with one for the run's time window and interval before the
        // parent reset runs.
        dataModel = new ElementDataModel(this, simParams.getTimeWindow(), simParams.getInterval());

        super.resetForSimulation();
        // Both local flow series take the element's unit system and the run's storage mode at
        // every reset.
        observedFlowGage().setUnitSystem(getUnitSystem());
        observedStageGage().setUnitSystem(getUnitSystem());
        observedFlowGage().setStorageMode(getSimulationRun().getOptions().getStorageMode());
        observedStageGage().setStorageMode(getSimulationRun().getOptions().getStorageMode());

    }


    /**
     * The function called during simulation
     *
     * @param time       The current time of simulation
     * @param frostOn    Frost is on for the run
     * @return The error count, or -1 if interrupted
     */
    @Override
    public int computeAt(HecTime time, boolean frostOn) {
        boolean acquired = false;
        try {
            // Blocks until a permit is free; an interrupt here returns -1, and nothing is released
            // because acquired is still false.
            updateSemaphore.acquire();
            acquired = true;

            int errors = super.computeAt(time, frostOn);
            // A negative parent result passes straight through.
            if (errors < 0) {
                return errors;
            }

            // Once the element is marked computed, later calls return the parent error count
            // without recomputing.
            if (isComputed()) {
                return errors;
            }

            // Iteration tracking is enabled only when the run iterates more than once; the
            // statistics then learn whether the element is regulated.
            if (getSimulationRun().getIterationCount() > 1) {
                getIterationTracker().setEnabled(true);
                getFlowStatistics().setRegulated(isRegulated());
            } else {
                getIterationTracker().setEnabled(false);
            }

            // The outflow at index 0 is a direct copy of the combined inflow, with no storage or
            // loss step between them.
            startTimeStep(time);
            combineInflows();
            double conflow = getInflowSeries().getValue(0);
            getTimeSeries().setValue(0, conflow);
            super.finishTimeStep();
            setCurrentFlow(conflow);
            setComputed(true); //Mark the element as computed
            try {
                // Statistics use getFlowAt for this time; a NullPointerException there is
                // swallowed, so the step still notifies listeners and fills the local flow series.
                getFlowStatistics().addValue(getFlowAt(time, frostOn), isRegulated());
            } catch (NullPointerException e) {
                // Ignore it
            }

            // The run's interval is passed as the conversion argument to the listener and to
            // updateFlowSeries.
            int intv = getSimulationRun().getInterval();
            if (periodListener != null) {
                periodListener.onPeriodComputed(0, time, intv);
            }

            updateFlowSeries(0, time, intv);
            return errors;
        } catch (InterruptedException ie) {
            return -1;
        } finally {
            // Release only a permit actually taken; releasing after a failed acquire would add an
            // extra permit.
            if (acquired)
                updateSemaphore.release();
        }
    }


    /**
     * Empty: junction output is produced by computeAt and computePeriodInternal instead.
     */
    @Override
    public void computeTimeSeries() {
    }


    @Override
    public ComputeState runPeriod(int period, HecTime time, int conversion) {

        boolean acquired = false;
        try {
            computeSemaphore.acquire();
            acquired = true;

            // A period already computed, or marked as having no change, is returned as is without
            // recomputing.
            ComputeState currentComputeState = getPreviousState();

            if (ComputeState.COMPUTED_NO_CHANGE == currentComputeState || ComputeState.PERIOD_COMPUTED == currentComputeState) {
                return currentComputeState;
            }

            // The parent's period work runs first, then the junction copies inflow to outflow for
            // the period.
            super.computePeriod(period, time, conversion);

            return computePeriodInternal(period, time, conversion);
        } catch (InterruptedException ie) {
            return ComputeState.FAILED;
        } finally {
            if (acquired)
                computeSemaphore.release();
        }
    }

    @Override
    ComputeState computePeriodInternal(int period, HecTime time, int conversion) {
        // Same copy as computeAt but at the given period index; here the statistics receive the
        // inflow value itself rather than a getFlowAt lookup.
        double conflow = getInflowSeries().getValue(period);
        getTimeSeries().setValue(period, conflow);
        try {
            getFlowStatistics().addValue(conflow, isRegulated());
        } catch (NullPointerException ignored) {
        }

        if (periodListener != null) {
            periodListener.onPeriodComputed(period, time, conversion);
        }

        updateFlowSeries(period, time, conversion);

        // Records PERIOD_COMPUTED so a repeated runPeriod for this state returns early.
        setPeriodState(ComputeState.PERIOD_COMPUTED);
        return ComputeState.PERIOD_COMPUTED;
    }


    @Override
    public void prepareForRun() {
        // Clears the outflow series before the parent's preparation.
        getTimeSeries().reset();

        //Force creation and prepare more series
        observedFlowGage().reset();
        observedStageGage().reset();

        super.prepareForRun();
        // A junction needs no further setup, so it is marked prepared and basin-computed at once.
        setPrepared(true);
        setRunState(ComputeState.BASIN_COMPUTED);
    }

    /**
     * Compute the sediment series of this element
     *
     * @return The compute state of the element after the computation pass - COMPUTED_NO_CHANGE, SEDIMENT_COMPUTED, FAILED
     */
    @Override
    public ComputeState newComputedState() {
        boolean acquired = false;
        try {
            computeSemaphore.acquire();
            acquired = true;
            // When isNoteworthy is true, the sediment pass is skipped and no change is reported.
            if (isNoteworthy()) {
                return ComputeState.COMPUTED_NO_CHANGE;
            }

            ComputeState basinCompute = super.newComputedState();

            if (basinCompute == ComputeState.FAILED) {
                return basinCompute;
            }

            HecTime lastComputedTime = getLastComputedTime();
            // After a no-change parent result, sediment is redone only when the last computed time
            // is before the first invalid time; e.g. last computed 12 and first invalid 10 return
            // COMPUTED_NO_CHANGE, while 10 and 12 recompute.
            if (basinCompute == ComputeState.COMPUTED_NO_CHANGE && lastComputedTime.isDefined()) {
                HecTime firstInvalidTime = getFirstInvalidTime(lastComputedTime, false, Optional.empty());

                if (lastComputedTime.greaterThanEqualTo(firstInvalidTime)) {
                    return basinCompute;
                }
            }

            SedimentLoadSeries sedimentLoadSeries = getSedimentSeries();
            SedimentLoadSeries erodingSedimentSeries = getErodingSedimentSeries();
            // the junction passes on the sum of the loads its inputs deliver
            sumInputSediment(sedimentLoadSeries);

            sedimentLoadSeries.computeTotals();
            // The eroding series is rebuilt from the summed loads: it takes the same grades, is
            // cleared, then receives the whole load series.
            erodingSedimentSeries.setGrades(sedimentLoadSeries.getGrades());
            erodingSedimentSeries.clear();

            erodingSedimentSeries.add(sedimentLoadSeries);
            erodingSedimentSeries.setUnitSystem(getUnitSystem());

            // Both series are completed after all values are in; then the run's compute tracker is
            // updated and the sediment flag set.
            erodingSedimentSeries.complete();
            sedimentLoadSeries.complete();
            getSimulationRun().getComputeTracker().update();
            setSedimentComputed(true);
            return ComputeState.SEDIMENT_COMPUTED;
        } catch (InterruptedException ie) {
            return ComputeState.FAILED;
        } finally {
            if (acquired)
                computeSemaphore.release();
            // Yields after every pass, including early returns and failures.
            Thread.yield();
        }
    }

    private void updateFlowSeries(int period, HecTime time, int conversion) {
        // With the local flow option off, both series get -3.4028234663852886E38 (the negative of
        // the largest float) for this period.
        if (!findComputationAncestor()) {
            double localFlow = -3.4028234663852886E38;
            double simulatedLocalFlow = -3.4028234663852886E38;
            observedFlowGage().setValue(period, localFlow);
            observedStageGage().setValue(period, simulatedLocalFlow);
            return;
        }
        int subbasinUpstreamCount = 0;
        // Starts from this period's outflow: e.g. outflow 100 with a subbasin inflow of 30 and a
        // reach inflow of 60 gives local flow 100 - 60 = 40 and simulated local flow 30.
        double localFlow = getTimeSeries().getValue(period);
        double simulatedLocalFlow = 0.0;
        // Subbasin and source inflows make up the simulated local flow; all other inflows are removed from the local flow
        for (ConnectionLink link : (List<ConnectionLink>) getInputs()) {
            BasinElement upstreamElement = link.getConnection().getDownstream();
            ElementType type = upstreamElement.getElementType();
            if (type.equals(ElementType.SUBBASIN) || type.equals(ElementType.SOURCE)) {
                subbasinUpstreamCount++;
                simulatedLocalFlow += upstreamElement.getFlowTo(this, period);
            } else {
                localFlow -= upstreamElement.getFlowTo(this, period);
            }
        }

        // Set localFlow and simulatedLocalFlow
        observedFlowGage().setValue(period, localFlow);
        observedStageGage().setValue(period, simulatedLocalFlow);
    }

    private TimeSeriesRecord observedFlowGage() {
        // Instantaneous-value series with the unit labels M3/S and CFS and the factor returned by
        // MeasuredValue.getFactor.
        if (localFlowSeries == null) {
            double FACTOR;
            FACTOR = MeasuredValue.getFactor(120, 220);
            localFlowSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M3/S", "CFS", FACTOR));
            localFlowSeries.setKind(SeriesKind.LOCAL_FLOW);
        }

        return localFlowSeries;
    }

    private TimeSeriesRecord observedStageGage() {
        // Built the same way as observedFlowGage but with the SIMULATED_LOCAL_FLOW kind.
        if (simulatedLocalFlowSeries == null) {
            double FACTOR;
            FACTOR = MeasuredValue.getFactor(120, 220);
            simulatedLocalFlowSeries = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new MeasuredValue("M3/S", "CFS", FACTOR));
            simulatedLocalFlowSeries.setKind(SeriesKind.SIMULATED_LOCAL_FLOW);
        }

        return simulatedLocalFlowSeries;
    }

    @Override
    public synchronized void writeProperties(PrintWriter p_Writer) {
        super.writeProperties(p_Writer);
    }

    @Override
    public int writeReport(PrintWriter p_Writer) {
        // Junctions write no report lines and return 0.
        return 0;
    }


    /**
     * Report any run configuration issues to the issue manager
     *
     * @param p_IssueList The issue list
     * @return 0
     */
    @Override
    public int countIssues(List p_IssueList) {
        return 0;
    }


    /**
     * Dummy method overrides super class
     */
    @Override
    public void setParameter(NumericMethodParameter parameter, boolean pinLocked) {
    }

    /**
     * Rename this element
     *
     * @param oldName The old name of this element
     * @param newName The new name of this element
     */
    @Override
    public void renameElement(String oldName, String newName) {
        super.renameElement(oldName, newName);
        // Both local flow series are renamed with the element's full path name and the comparator
        // type that matches each series.
        String fullPathName = getPathName();
        observedFlowGage().rename(oldName, fullPathName, DataComparators.localFlowType(), newName);
        observedStageGage().rename(oldName, fullPathName, DataComparators.simulatedLocalFlowType(), newName);
    }

    @Override
    public void setTimeWindow(HecTime aTimeWindow, HecTime bTimeWindow, int timeIntervalSeconds) {
        super.setTimeWindow(aTimeWindow, bTimeWindow, timeIntervalSeconds);
        // Keeps both local flow series on the same window and interval as the element.
        observedFlowGage().setTimeWindow(aTimeWindow, bTimeWindow, timeIntervalSeconds);
        observedStageGage().setTimeWindow(aTimeWindow, bTimeWindow, timeIntervalSeconds);
    }

    /**
     * Dummy method, overrides super class
     *
     * @param methodParameter The optimization trial parameter
     * @param value           The optimization trial value
     * @return 0
     */
    @Override
    public int applyParameter(NumericMethodParameter methodParameter, HecDouble value) {
        return 0;
    }


    @Override
    public ParamRange createParameterValue(NumericMethodParameter methodParameter) {
        // Returns a new default range, since setParameter and applyParameter change nothing on a
        // junction.
        return new ParamRange();
    }
}
