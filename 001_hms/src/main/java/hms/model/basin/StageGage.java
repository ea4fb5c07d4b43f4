/*
 * Models a stage gage with observed and residual stage series, each created on first access in
 * metre/foot units and reused afterwards. Units and source, view selection and time window are
 * applied to both series. Cumulative data and setUnsupported throw UnsupportedOperationException.
 * applyData records a chosen record's name and location as the observed stage in the owner's gage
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
import hms.model.data.gage.GageRecord;
import hms.model.project.Project2;

import java.time.LocalDateTime;

/**
 * Representation of a stage gage
 */
public class StageGage extends ObservedGage {
    private TimeSeriesRecord observedStage;
    private TimeSeriesRecord residualStage;

    public StageGage(BasinElement4 owner) {
        super(owner);
    }

    public StageGage(StageGage stageGage, BasinElement4 owner) {
        super(stageGage, owner);
    }

    @Override
    public GageType getGageType() {
        return GageType.STAGE_GAGE;
    }

    @Override
    public TimeSeriesRecord getObservedSeries() {
        // The null check makes creation happen once. The series kind set here is what tells this
        // series apart from the residual one, which has identical units and type.
        if (this.observedStage == null) {
            MeasuredValue softValue = new MeasuredValue("M", "FT", MeasuredValue.conversionFactor(100, 200));
            this.observedStage = new TimeSeriesRecord(DssDataType.INST_VAL, 2, softValue);
            this.observedStage.setSeriesKind(SeriesKind.OBSERVED_STAGE);
        }
        return this.observedStage;
    }

    @Override
    public TimeSeriesRecord getResidualSeries() {
        if (this.residualStage == null) {
            MeasuredValue softValue = new MeasuredValue("M", "FT", MeasuredValue.conversionFactor(100, 200));
            this.residualStage = new TimeSeriesRecord(DssDataType.INST_VAL, 2, softValue);
            this.residualStage.setSeriesKind(SeriesKind.RESIDUAL_STAGE);
        }
        return this.residualStage;
    }

    @Override
    public TimeSeriesRecord getCumulativeSeries() {
        // There is no cumulative stage series, so callers must not request one.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setUnsupported(Project2 project) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void applyData(TimeSeriesRecord item) {
        // A null gage record means the selection is dropped without error.
        GageRecord record = getOwnerElement().getGageRecord();
        if (record != null) {
            record.setObservedStageName(item.getDataName());
            record.setObservedStageLocation(item.getDataLocation());
        }
    }

    public void setUnitsAndSource(String displayUnits, String baseUnits, String sourcePathname) {
        TimeSeriesRecord series = getObservedSeries();
        // Whether the element goes out of date is decided from the observed series alone, using a
        // case-insensitive comparison.
        boolean changed = !baseUnits.equalsIgnoreCase(series.getBaseUnits()) || !sourcePathname.equalsIgnoreCase(series.getSourcePathname());
        // Both series take the same units and pathname but distinct stage parameters.
        getObservedSeries().setDataSource(displayUnits, baseUnits, DataComparators.observedStageParameter(), sourcePathname);
        getResidualSeries().setDataSource(displayUnits, baseUnits, DataComparators.residualStageParameter(), sourcePathname);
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
        // Each call runs through the lazy getters, so both series exist afterwards.
        getObservedSeries().setTimeWindow(startDate, endDate, startTime);
        getResidualSeries().setTimeWindow(startDate, endDate, startTime);
    }

    @Override
    protected String getObservedLabel() {
        return Messages.getString("PE3_D_ObservedStage");
    }

    @Override
    protected String getResidualLabel() {
        return Messages.getString("PE3_D_ResidualStage");
    }
}
