/*
 * Models a sediment gage with observed and residual sediment load series. Both are averaged series
 * of PER_CUM type in tonne/ton units, created on first access. getObservedSeries returns the same
 * instance as getObservedSediment, so either accessor sees the same data. Cumulative data and
 * setUnsupported throw UnsupportedOperationException. applyData does nothing, so choosing a record
 * leaves the gage record untouched.
 */
package hms.model.basin;

import hec.heclib.dss.DssDataType;

import hms.Messages;
import hms.client.view.ElementSelector;
import hms.model.data.AveragedSeries;
import hms.model.data.DataComparators;
import hms.model.data.GageType;
import hms.model.data.MeasuredValue;
import hms.model.data.SeriesKind;
import hms.model.data.TimeSeriesRecord;
import hms.model.project.Project2;

/**
 * Representation of a Sediment gage
 */
public class SedimentGage extends ObservedGage {
    private AveragedSeries observedSediment;
    private TimeSeriesRecord residualSediment;

    public SedimentGage(BasinElement4 owner) {
        super(owner);
    }

    public SedimentGage(SedimentGage sedimentGage, BasinElement4 owner) {
        super(sedimentGage, owner);
    }

    @Override
    public GageType getGageType() {
        return GageType.SEDIMENT_LOAD;
    }

    /**
     * Returns the series typed as AveragedSeries; getObservedSeries hands out the same object
     * typed as TimeSeriesRecord.
     */
    public AveragedSeries getObservedSediment() {
        if (this.observedSediment == null) {
            MeasuredValue softValue = new MeasuredValue("TONNES", "TONS", MeasuredValue.conversionFactor(0x00ab, 0x010f));
            this.observedSediment = new AveragedSeries(DssDataType.PER_CUM, 2, softValue);
            this.observedSediment.setSeriesKind(SeriesKind.OBSERVED_SEDIMENT);
        }
        return this.observedSediment;
    }

    @Override
    public TimeSeriesRecord getResidualSeries() {
        if (this.residualSediment == null) {
            MeasuredValue softValue = new MeasuredValue("TONNES", "TONS", MeasuredValue.conversionFactor(0x00ab, 0x010f));
            // Built as an AveragedSeries like the observed series, although the field and return
            // type only promise a TimeSeriesRecord.
            this.residualSediment = new AveragedSeries(DssDataType.PER_CUM, 2, softValue);
            this.residualSediment.setSeriesKind(SeriesKind.RESIDUAL_SEDIMENT);
        }
        return this.residualSediment;
    }

    @Override
    public TimeSeriesRecord getCumulativeSeries() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setUnsupported(Project2 project) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void applyData(TimeSeriesRecord item) {
    }

    public void setUnitsAndSource(String displayUnits, String baseUnits, String sourcePathname) {
        TimeSeriesRecord series = getObservedSediment();
        // Out-of-date detection looks only at the observed series, comparing base units and
        // pathname while ignoring case.
        boolean changed = !baseUnits.equalsIgnoreCase(series.getBaseUnits()) || !sourcePathname.equalsIgnoreCase(series.getSourcePathname());
        getObservedSediment().setDataSource(displayUnits, baseUnits, DataComparators.observedSedimentParameter(), sourcePathname);
        getResidualSeries().setDataSource(displayUnits, baseUnits, DataComparators.residualSedimentParameter(), sourcePathname);
        if (changed) {
            setUpToDate(false);
        }
    }

    @Override
    public void applyDataSet(ElementSelector view) {
        getObservedSediment().applySelection(view);
        getResidualSeries().applySelection(view);
    }

    @Override
    protected String getObservedLabel() {
        return Messages.getString("PE3_D_ObservedSediment");
    }

    @Override
    protected String getResidualLabel() {
        return Messages.getString("PE3_D_ResidualSediment");
    }

    @Override
    public TimeSeriesRecord getObservedSeries() {
        return getObservedSediment();
    }
}
