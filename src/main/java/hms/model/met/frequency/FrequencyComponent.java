package hms.model.met.frequency;

import hec.heclib.util.HecDoubleArray;

import hms.ParamRange;
import hms.model.met.MetComponent;

/**
 * A component attached to a frequency storm method (an editor, a table) that is told of the
 * method's setting changes: storm type, series conversions, depth-area reduction, storm area,
 * durations, interval, exceedance frequency and depths. Each callback does nothing here;
 * components override the ones they show.
 */
public class FrequencyComponent extends MetComponent {

    public FrequencyComponent(FrequencyHypotheticalMethod method) {
        super(method);
    }

    public void setStormType(FrequencyStormType type) {
    }

    public void setConvertFromAnnualSeries(boolean convert) {
    }

    public void setConvertToAnnualSeries(boolean convert) {
    }

    public void setUserSpecifiedStormArea(boolean userSpecified) {
    }

    public void setUniformDepthDurationCurve(boolean uniform) {
    }

    public void setDepthAreaReductionMethod(RainfallType type) {
    }

    public void setPercentBeforePeakRainfall(ParamRange percent) {
    }

    public void setTotalDuration(ParamRange duration) {
    }

    public void setStormSize(ParamRange area) {
    }

    public void setTimeInterval(ParamRange interval) {
    }

    public void setExceedenceFrequency(ParamRange frequency) {
    }

    public void setDepths(HecDoubleArray depths) {
    }
}
