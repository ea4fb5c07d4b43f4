/*
 * Models a reservoir stage gage that holds observed and residual reservoir elevation series. Both
 * series are created on first access in metre/foot units and then reused. Units, source, view
 * selection and time window are passed to both series. Cumulative data and setUnsupported are not
 * available and throw UnsupportedOperationException. applyData stores a chosen record's name and
 * location as the observed elevation in the owner's gage record, which must be an elevation gage
 * record.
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
import hms.model.data.gage.ElevationGageRecord;
import hms.model.project.Project2;

import java.time.LocalDateTime;

/**
 * Representation of a Reservoir Stage gage
 */
public class ReservoirStageGage extends ObservedGage {
    private TimeSeriesRecord observedElevation;
    private TimeSeriesRecord residualElevation;

    public ReservoirStageGage(BasinElement4 owner) {
        super(owner);
    }

    public ReservoirStageGage(ReservoirStageGage stageGage, BasinElement4 owner) {
        super(stageGage, owner);
    }

    @Override
    public GageType getGageType() {
        return GageType.STAGE_GAGE;
    }

    @Override
    public TimeSeriesRecord getObservedSeries() {
        // Lazy creation means the first getter call fixes the instance that every later setting
        // applies to.
        if (this.observedElevation == null) {
            MeasuredValue softValue = new MeasuredValue("M", "FT", MeasuredValue.conversionFactor(100, 200));
            this.observedElevation = new TimeSeriesRecord(DssDataType.INST_VAL, 2, softValue);
            this.observedElevation.setSeriesKind(SeriesKind.OBSERVED_RESERVOIR_ELEVATION);
        }
        return this.observedElevation;
    }

    @Override
    public TimeSeriesRecord getResidualSeries() {
        if (this.residualElevation == null) {
            MeasuredValue softValue = new MeasuredValue("M", "FT", MeasuredValue.conversionFactor(100, 200));
            this.residualElevation = new TimeSeriesRecord(DssDataType.INST_VAL, 2, softValue);
            this.residualElevation.setSeriesKind(SeriesKind.RESIDUAL_RESERVOIR_ELEVATION);
        }
        return this.residualElevation;
    }

    @Override
    public TimeSeriesRecord getCumulativeSeries() {
        // There is no cumulative series for this gage, so callers must not request one.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setUnsupported(Project2 project) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void applyData(TimeSeriesRecord item) {
        // The cast throws ClassCastException if the owner's gage record is of another kind; a null
        // record passes the cast and is skipped below.
        ElevationGageRecord record = (ElevationGageRecord) getOwnerElement().getGageRecord();
        if (record != null) {
            record.setObservedElevationName(item.getDataName());
            record.setObservedElevationLocation(item.getDataLocation());
        }
    }

    public void setUnitsAndSource(String displayUnits, String baseUnits, String sourcePathname) {
        TimeSeriesRecord series = getObservedSeries();
        // Only the observed series is compared, ignoring case, to decide whether the element is
        // marked out of date.
        boolean changed = !baseUnits.equalsIgnoreCase(series.getBaseUnits()) || !sourcePathname.equalsIgnoreCase(series.getSourcePathname());
        // Both series share units and pathname but take separate elevation parameters.
        getObservedSeries().setDataSource(displayUnits, baseUnits, DataComparators.observedElevationParameter(), sourcePathname);
        getResidualSeries().setDataSource(displayUnits, baseUnits, DataComparators.residualElevationParameter(), sourcePathname);
        if (changed) {
            setUpToDate(false);
        }
    }

    @Override
    public void applyDataSet(ElementSelector view) {
        getObservedSeries().applySelection(view);
        getResidualSeries().applySelection(view);
    }

    public void setTimeWindow(LocalDateTime startDate, LocalDateTime endDate, int startTime) {
        // Calls the getters, so this creates both series if they do not yet exist.
        getObservedSeries().setTimeWindow(startDate, endDate, startTime);
        getResidualSeries().setTimeWindow(startDate, endDate, startTime);
    }

    @Override
    protected String getObservedLabel() {
        return Messages.getString("PE3_D_ObservedReservoirElevation");
    }

    @Override
    protected String getResidualLabel() {
        return Messages.getString("PE3_D_ResidualReservoirElevation");
    }
}
