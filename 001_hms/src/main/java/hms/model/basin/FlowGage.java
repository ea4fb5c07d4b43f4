/*
 * Models a flow gage whose data is three time series: observed flow, residual flow and cumulative
 * observed flow. Each series is created on first access and then reused. Setting units and source,
 * applying a view's selection and setting a time window are passed to all three series in the same
 * order. applyData copies a chosen record's name and location into the owning element's gage
 * record. The observed and residual series share one pair of rate units, while the cumulative
 * series uses volume units.
 */
package hms.model.basin;

import hec.heclib.dss.DssDataType;

import hms.Messages;
import hms.client.view.ElementSelector;
import hms.model.data.DataComparators;
import hms.model.data.GageType;
import hms.model.data.MeasuredValue;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.gage.GageRecord;

import java.time.LocalDateTime;

/**
 * Representation of a flow gage
 *
 */
public class FlowGage extends ObservedGage {
    private TimeSeriesRecord observedFlow;
    private TimeSeriesRecord residualFlow;
    private TimeSeriesRecord cumulativeFlow;

    public FlowGage(BasinElement4 owner) {
        super(owner);
    }

    public FlowGage(FlowGage flowGage, BasinElement4 owner) {
        super(flowGage, owner);
    }

    @Override
    public GageType getGageType() {
        return GageType.FLOW_GAGE;
    }

    @Override
    public TimeSeriesRecord getObservedSeries() {
        // Creation is lazy, so every later call returns the same instance and settings made
        // through one call persist.
        if (this.observedFlow == null) {
            MeasuredValue softValue = new MeasuredValue("M3/S", "CFS", MeasuredValue.conversionFactor(120, 220));
            this.observedFlow = new TimeSeriesRecord(DssDataType.INST_VAL, 2, softValue);
            this.observedFlow.setSeriesKind(SeriesKind.OBSERVED_FLOW);
        }
        return this.observedFlow;
    }

    @Override
    public TimeSeriesRecord getResidualSeries() {
        if (this.residualFlow == null) {
            MeasuredValue softValue = new MeasuredValue("M3/S", "CFS", MeasuredValue.conversionFactor(120, 220));
            this.residualFlow = new TimeSeriesRecord(DssDataType.INST_VAL, 2, softValue);
            this.residualFlow.setSeriesKind(SeriesKind.RESIDUAL_FLOW);
        }
        return this.residualFlow;
    }

    @Override
    public TimeSeriesRecord getCumulativeSeries() {
        if (this.cumulativeFlow == null) {
            // Unlike the other two series, this one is measured in volume units rather than
            // flow-rate units.
            MeasuredValue softValue = new MeasuredValue("1000 M3", "AC-FT", MeasuredValue.conversionFactor(122, 222));
            this.cumulativeFlow = new TimeSeriesRecord(DssDataType.INST_VAL, 2, softValue);
            this.cumulativeFlow.setSeriesKind(SeriesKind.CUMULATIVE_OBSERVED_FLOW);
        }
        return this.cumulativeFlow;
    }

    @Override
    public void applyData(TimeSeriesRecord item) {
        // When the owner has no gage record, the selection is ignored without error.
        GageRecord record = getOwnerElement().getGageRecord();
        if (record != null) {
            record.setObservedFlowName(item.getDataName());
            record.setObservedFlowLocation(item.getDataLocation());
        }
    }

    public void setUnitsAndSource(String displayUnits, String baseUnits, String sourcePathname) {
        TimeSeriesRecord series = getObservedSeries();
        // Marks the element out of date when the observed series' base units or source pathname
        // differ from the arguments, compared ignoring case; the other two series are not checked.
        boolean changed = !baseUnits.equalsIgnoreCase(series.getBaseUnits()) || !sourcePathname.equalsIgnoreCase(series.getSourcePathname());
        // Each series gets the same units and pathname but its own parameter from DataComparators.
        getObservedSeries().setDataSource(displayUnits, baseUnits, DataComparators.observedFlowParameter(), sourcePathname);
        getResidualSeries().setDataSource(displayUnits, baseUnits, DataComparators.residualFlowParameter(), sourcePathname);
        getCumulativeSeries().setDataSource(displayUnits, baseUnits, DataComparators.cumulativeFlowParameter(), sourcePathname);
        if (changed) {
            setUpToDate(false);
        }
    }

    @Override
    public void applyDataSet(ElementSelector view) {
        getObservedSeries().applySelection(view);
        getResidualSeries().applySelection(view);
        getCumulativeSeries().applySelection(view);
    }

    public void setTimeWindow(LocalDateTime startDate, LocalDateTime endDate, int startTime) {
        // Goes through the getters, so calling this before any other access creates all three
        // series.
        getObservedSeries().setTimeWindow(startDate, endDate, startTime);
        getResidualSeries().setTimeWindow(startDate, endDate, startTime);
        getCumulativeSeries().setTimeWindow(startDate, endDate, startTime);
    }

    @Override
    protected String getObservedLabel() {
        return Messages.getString("PE3_D_ObservedFlow");
    }

    @Override
    protected String getResidualLabel() {
        return Messages.getString("PE3_D_ResidualFlow");
    }
}
