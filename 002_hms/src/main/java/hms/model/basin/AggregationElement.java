/*
 * Sums the flows arriving from every upstream connection into one inflow series and passes each
 * total to the element's output, either at a single instant (computeAt) or per period
 * (computePeriod). It also rebuilds a combined sediment load from all inputs when the upstream
 * state changes. The inflow, unregulated inflow and sediment series are created lazily by their
 * getters, and dispose clears them. Negative flows clamped during a run are tallied.
 * resetForSimulation zeroes that tally, and prepareForRun turns a non-zero tally into a warning.
 */
package hms.model.basin;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.basin.erosion.SedimentLoadSeries;
import hms.model.basin.cache.DiversionCache;
import hms.model.data.DataCategory;
import hms.model.data.HmsTimeSeries;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.DataComparators;
import hms.model.data.MeasuredValue;
import hms.model.element.ElementType;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * An aggregation point in the basin model.  A confluence
 * can have multiple tributaries.
 */
public abstract class AggregationElement extends ComputeElement
{
    /**
     * Combined inflow record, built on first call to getCombinedInflow. It stays null until then
     * and again after dispose.
     */
    private TimeSeriesRecord _inflow;

    /**
     * Unregulated inflow record, built on first call to getUnregulatedInflow. getInflowSeries
     * selects it only while the element is both regulated and regulated now.
     */
    private TimeSeriesRecord _unregulatedInflow;

    /**
     * Combined sediment load, built on first call to getSedimentSeries with the compute settings
     * current at that moment.
     */
    private SedimentLoadSeries _sedimentSeries = null;

    /**
     * Returned as is by getStorageTable and nulled by dispose.
     */
    private DiversionCache _storageTable = null;

    /**
     * Running sum of the negative flows that computePeriod clamped to zero in the current run. It
     * is zeroed by resetForSimulation and reported by prepareForRun.
     */
    private double _runNegFlowSum;

    /**
     * Number of values included in _runNegFlowSum. Only a count above zero produces the warning.
     */
    private int _runNegFlowCount;

    public AggregationElement(String name, int id, int layerId, Basin basin,
                              double x, double y, double xPixelOffset, double yPixelOffset)
    {
        super(name, id, layerId, basin, x, y, xPixelOffset, yPixelOffset);
    }

    /**
     * Copy constructor. Makes a copy the supplied confluence.
     *
     * @param basinModel the model the element will be added to.
     * @param base       the element to be copied.
     */
    public AggregationElement(Basin basinModel, AggregationElement base)
    {
        // The inflow series, sediment series and negative-flow tally are not taken from base. They
        // start empty and are rebuilt lazily on first use.
        super(basinModel, base);
    }

    @Override
    public void dispose()
    {
        // Nulling the lazily built series means that any getter called later creates a fresh,
        // empty one.
        _inflow = null;
        _unregulatedInflow = null;
        _sedimentSeries = null;
        _storageTable = null;
        super.dispose();
    }

    /**
     * Sets the name.
     *
     * @param name the requested name.
     */
    @Override
    public void setName(String name)
    {
        super.setName(name);
    }

    @Override
    public void setTimeWindow(HecTime startTime, HecTime endTime, int timeStepMinutes)
    {
        super.setTimeWindow(startTime, endTime, timeStepMinutes);
        // The combined series always gets the window, and calling its getter creates it if needed.
        // The other two series follow only when their condition holds at this moment.
        getCombinedInflow().setTimeWindow(startTime, endTime, timeStepMinutes);
        if (isRegulatedNow())
            getUnregulatedInflow().setTimeWindow(startTime, endTime, timeStepMinutes);
        if (isSedimentPresent())
            _sedimentSeries.setTimeWindow(startTime, endTime, timeStepMinutes);
    }

    @Override
    public void setPathnames(String A, String F)
    {
        super.setPathnames(A, F);
        // Each series is given the element's own pathname part plus its own kind part from
        // DataComparators, so that the flow, unregulated and sediment records stay distinct.
        String part = getPathName();
        getCombinedInflow().setPathnames(A, part, DataComparators.flowPart(), F);
        if (isRegulatedNow())
            getUnregulatedInflow().setPathnames(A, part, DataComparators.unregulatedPart(), F);
        if (isSedimentPresent())
            getSedimentSeries().setPathname(A, part, DataComparators.sedimentPart(), F);
    }

    /**
     * Returns the series that computeAt and computePeriod write their sums into and that
     * prepareForRun hands to the output.
     */
    public TimeSeriesRecord getInflowSeries()
    {
        if (isRegulated() && isRegulatedNow())
            return getUnregulatedInflow();
        else
            return getCombinedInflow();
    }

    @Override
    public List getSeriesOf(DataCategory category)
    {
        // The list returned by the superclass is extended in place with one data series per
        // sediment grade.
        List series = super.getSeriesOf(category);
        if (isSedimentPresent())
        {
            SedimentLoadSeries sedSeries = getSedimentSeries();
            sedSeries.getGrades().forEach(member -> series.add(member.getDataSeries()));
        }
        return series;
    }


// ********************************************************************************
// Inflow Time Series

    public TimeSeriesRecord getCombinedInflow()
    {
        if (_inflow == null)
        {
            // Builds an instantaneous-value record that carries an M3/S to CFS conversion from
            // MeasuredValue.
            double unitConversionFactor = MeasuredValue.conversionFactor(120, 220);
            MeasuredValue unitConv = new MeasuredValue("M3/S", "CFS", unitConversionFactor);
            _inflow = new TimeSeriesRecord(DssDataType.INST_VAL, 2, unitConv);
            _inflow.setKind(SeriesKind.COMBINED_INFLOW);
        }
        return _inflow;
    }

    public TimeSeriesRecord getUnregulatedInflow()
    {
        if (_unregulatedInflow == null)
        {
            // Built the same way as the combined inflow; only the series kind differs.
            double unitConversionFactor = MeasuredValue.conversionFactor(120, 220);
            MeasuredValue unitConv = new MeasuredValue("M3/S", "CFS", unitConversionFactor);
            _unregulatedInflow = new TimeSeriesRecord(DssDataType.INST_VAL, 2, unitConv);
            _unregulatedInflow.setKind(SeriesKind.COMBINED_UNREGULATED_INFLOW);
        }
        return _unregulatedInflow;
    }

    public HmsTimeSeries getCombinedInflowTimeSeries()
    {
        // Converts on every call, so each caller gets the record's current values.
        return getCombinedInflow().toTimeSeries();
    }

    public SedimentLoadSeries getSedimentSeries()
    {
        if (_sedimentSeries == null)
        {
            // Cached after the first call, so compute settings changed later do not rebuild it.
            _sedimentSeries = new SedimentLoadSeries(getComputeSettings(),
                    SeriesTag.forKind(SeriesKind.COMBINED_SEDIMENT), DssDataType.PER_CUM);
        }
        return _sedimentSeries;
    }

    public DiversionCache getStorageTable()
    {
        return _storageTable;
    }

    public int getElementCount()
    {
        // Number of input connections. prepareForRun uses it to decide whether to reset the inflow
        // series.
        return getInputs().size();
    }

    @Override
    public void resetForSimulation()
    {
        super.resetForSimulation();
        // The tally is cleared here, so the warning in prepareForRun covers only what is clamped
        // after this call.
        _runNegFlowSum = 0.;
        _runNegFlowCount = 0;
        getCombinedInflow().setUnitSystem(getUnitSystem());
        getCombinedInflow().setTimeWindow(getRun());
        if (isRegulatedNow())
        {
            getUnregulatedInflow().setUnitSystem(getUnitSystem());
            getUnregulatedInflow().setTimeWindow(getRun());
        }
        // Unlike setTimeWindow, this does not check isSedimentPresent, so it always creates the
        // sediment series.
        getSedimentSeries().setTimeWindow(getRun());
    }

    @Override
    public int computeAt(HecTime t, boolean initialize)
    {
        int status = 0;
        double currFlow;
        double total = 0.;
        List inputList = getInputs();
        ConnectionLink info;
        BasinElement element;
        // Each upstream element is computed first, recursively, and a negative status from any of
        // them aborts at once. The undefined marker is sticky: inputs 5.0, undefined, 3.0 give an
        // undefined total, not 8.0.
        for (Iterator it = inputList.iterator(); it.hasNext(); )
        {
            info = (ConnectionLink) it.next();
            element = info.getLinkEnd().getDownstream();
            status = element.computeAt(t, initialize);
            if (status < 0) return status;
            currFlow = element.getFlowTo(this, 0);
            // -3.4028234663852886E38 marks an undefined value
            if ((currFlow == -3.4028234663852886E38) || (total == -3.4028234663852886E38))
                total = -3.4028234663852886E38;
            else
                total += currFlow;
        }
        // Only index 0 of the inflow series is written on this path.
        getInflowSeries().setValue(0, total);
        try
        {
            getOutput().record(total, isRegulated());
        }
        catch (NullPointerException e)
        {
            // A NullPointerException raised while recording the total becomes status -1.
            return -1;
        }
        return status;
    }

    ComputeState computePeriod(int periodNumber, HecTime periodEnd, int timeStepMinutes)
    {
        // A state of already computed, or computed with no change, is returned unchanged, so
        // repeated calls within one period do no work.
        ComputeState previousState = getPreviousState();
        if (ComputeState.COMPUTED_NO_CHANGE == previousState ||
                ComputeState.PERIOD_COMPUTED == previousState)
        {
            return previousState;
        }
        boolean upstreamChanged = false;
        List inputs = getInputs();
        // First pass: every upstream cell that has not computed yet is made to compute this step,
        // so the states read in the next loop are current.
        inputs.forEach((Consumer<ConnectionLink>) input ->
        {
            BasinElement4 upstream = input.getLinkEnd().getCell();
            if (!upstream.isComputed())
                upstream.computeStep(periodNumber, periodEnd, timeStepMinutes);
        });
        for (Iterator it = inputs.iterator(); it.hasNext(); )
        {
            ConnectionLink info = (ConnectionLink) it.next();
            ComputeState upstreamState = info.getLinkEnd().getCell().getPreviousState();
            // Any failed upstream cell fails this element without summing.
            if (upstreamState == ComputeState.FAILED)
                return upstreamState;
            else if (upstreamState == ComputeState.PERIOD_COMPUTED)
                upstreamChanged = true;
            else
                upstreamChanged = true;
        }
        // With no inputs this test is skipped, and the sum below stays 0.
        if (!upstreamChanged && (inputs.size() > 0))
            return ComputeState.COMPUTED_NO_CHANGE;
        double summand;
        double sum = 0.;
        for (Iterator it = inputs.iterator(); it.hasNext(); )
        {
            ConnectionLink info = (ConnectionLink) it.next();
            BasinElement element = info.getLinkEnd().getDownstream();
            // An auxiliary connection contributes only when this element is unregulated. It then
            // reads a reservoir's unregulated outflow or a diversion's observed route; any other
            // element type adds 0.
            if (info.isAuxiliary())
            {
                summand = 0.;
                if (!isRegulated())
                {
                    if (element.getElementType().equals(ElementType.RESERVOIR))
                        summand = ((Reservoir) element).unregulatedOutflowSeriesOf().valueAt(periodNumber);
                    else if (element.getElementType().equals(ElementType.DIVERSION))
                        summand = ((Diversion) element).observedRoute().valueAt(periodNumber);
                }
            }
            else
                summand = element.getTimeSeries().valueAt(periodNumber);
            // Negative contributions are clamped and tallied. Inputs 4.0, -1.5 and 2.0 give a sum
            // of 6.0, with -1.5 added to the tally and the count raised by 1.
            if (summand < 0.)
            {
                recordNegativeFlow(summand);
                summand = 0.;
            }
            sum += summand;
        }
        // Written at periodNumber in whichever series getInflowSeries selects.
        getInflowSeries().setValue(periodNumber, sum);
        try
        {
            getOutput().record(sum, isRegulated());
        }
        catch (NullPointerException e)
        {
            // A NullPointerException raised while recording makes the period FAILED.
            return ComputeState.FAILED;
        }
        return ComputeState.PERIOD_COMPUTED;
    }

    @Override
    protected void prepareForRun()
    {
        super.prepareForRun();
        // The series is reset only when there are inputs; with none, its current values are kept.
        if (getElementCount() > 0)
            getInflowSeries().reset();

        // The output receives the inflow values as either its regulated or its unregulated series,
        // according to isRegulated.
        if (isRegulated())
            getOutput().setRegulated(getInflowSeries().getValues());
        else
            getOutput().setUnregulated(getInflowSeries().getValues());

        if (_runNegFlowCount > 0)
        {
            // convertDoubleUnits works on an array, so the single sum is wrapped in one.
            double[] valHolder = new double[1];
            valHolder[0] = _runNegFlowSum;
            String unitStr = new String("cu m");
            int sysUnits = getUnitSystem();
            // unit system 2 is metric; otherwise report in cubic feet
            if (sysUnits != 2)
            {
                HecDataConversion.convertDoubleUnits(valHolder, 1, 120, 220);
                unitStr = new String("cu ft");
            }
            int timeStepMinutes = getRun().getInterval();
            // Turns the summed rates into a volume using seconds per step. A sum of -2.0 with a
            // 15-minute interval gives -2.0 * 15 * 60 = -1800, which is reported as negative.
            double volume = valHolder[0] * timeStepMinutes * 60.;
            // Message parameters: clamp count, element name, volume unit, and the volume formatted
            // for the locale with at most four fraction digits.
            Object[] params = new Object[4];
            params[0] = Integer.toString(_runNegFlowCount);
            params[1] = getName();
            params[2] = unitStr;
            NumberFormat f = NumberFormat.getNumberInstance(DataComparators.getLocale());
            f.setMaximumFractionDigits(4);
            params[3] = f.format(volume);
            reportError(41201, params, ErrorLevel.WARNING,
                       ErrorDestination.DISPLAYLIST);
        }
    }

    /**
     * Called by computePeriod for each clamped value; the value passed is the original negative
     * flow.
     */
    void recordNegativeFlow(double flow)
    {
        _runNegFlowSum += flow;
        _runNegFlowCount++;
    }

    @Override
    public ComputeState newComputedState()
    {
        // The last computed time is the reference against which upstream change times are
        // compared.
        HecTime endTime = getLastComputedTime();
        HecTime earliestMissing = null;
        ComputeState result = ComputeState.COMPUTED_NO_CHANGE;
        boolean upstreamChanged = false;
        List inputList = getInputs();
        for (Iterator it = inputList.iterator(); it.hasNext(); )
        {
            ConnectionLink info = (ConnectionLink) it.next();
            // Each upstream cell's new state is worked out first, recursively; a failure there
            // ends this method.
            ComputeState upstreamState = info.getLinkEnd().getCell().newComputedState();
            if (upstreamState == ComputeState.FAILED)
                return upstreamState;
            else if (upstreamState == ComputeState.SEDIMENT_COMPUTED)
                upstreamChanged = true;
            else
            {
                // For an upstream cell that did not report new sediment, a change time later than
                // the last computed time still counts as a change.
                HecTime currTime = latestChangeTime(endTime, false, Optional.empty());
                if (currTime.greaterThan(endTime)) upstreamChanged = true;
            }
        }
        // Unchanged only when nothing upstream changed, the last computed time is defined, and
        // that time is not earlier than the latest change time.
        if ((!upstreamChanged) && endTime.isDefined() && (endTime.greaterThanEqualTo(latestChangeTime(endTime, false, Optional.empty()))))
        {
            result = ComputeState.COMPUTED_NO_CHANGE;
        }
        else
        {
            // sediment transfer
            SedimentLoadSeries mySeries = getSedimentSeries();
            if (mySeries != null)
            {
                // The sediment series is rebuilt from all inputs over the model window. clear and
                // complete bracket the additions.
                mySeries.setTimeWindow(getRun().getTimeWindow());
                mySeries.clear();
                for (Iterator it = inputList.iterator(); it.hasNext(); )
                {
                    ConnectionLink info = (ConnectionLink) it.next();
                    transferSediment(info, mySeries);
                }
                mySeries.setUnitSystem(getUnitSystem());
                mySeries.complete();
            }
            // Returned whenever the sediment branch runs.
            result = ComputeState.SEDIMENT_COMPUTED;
        }
        return result;
    }

    /**
     * Picks the sediment source for one connection. An auxiliary diversion supplies its observed
     * sediment, an auxiliary reservoir supplies none, and a normal connection supplies the
     * upstream cell's sediment load.
     */
    private void transferSediment(ConnectionLink input, SedimentLoadSeries destination)
    {
        SedimentLoadSeries source = null;
        BasinElement4 upstreamElement = input.getLinkEnd().getCell();
        if (input.isAuxiliary())
        {
            if (upstreamElement.getElementType().equals(ElementType.RESERVOIR))
            {
                source = null;
            }
            else if (upstreamElement.getElementType().equals(ElementType.DIVERSION))
                source = ((Diversion) upstreamElement).hasObservedSediment();
        }
        else
            source = upstreamElement.getSedimentLoad();
        if (source != null)
        {
            // The source is reset before its data is added and completed afterwards, around the
            // single add call.
            source.reset();
            destination.add(source);
            source.complete();
        }
    }
}
