package hms.gui.results;

import hms.model.data.TimeSeriesRecord;

import java.time.LocalDateTime;

/**
 * What a summary table shows of one computed series of flow: its peak, the time of the peak and
 * the volume passed over the window. Missing values are skipped; the volume sums each interval
 * whose two ends are known by the trapezoid rule. Flows in CFS give a volume in AC-FT, flows in
 * M3/S one in 1000 M3.
 */
public class OutflowSummary {

    private static final double MISSING_LIMIT = -3.0E38;
    private static final double CUBIC_FEET_PER_ACRE_FOOT = 43560.0;

    private final double peak;
    private final LocalDateTime peakTime;
    private final double volume;
    private final String flowUnits;
    private final String volumeUnits;

    public OutflowSummary(TimeSeriesRecord series) {
        double max = Double.NaN;
        LocalDateTime maxTime = null;
        double sum = 0.0;
        double seconds = series.getInterval() * 60.0;
        for (int i = 0; i < series.size(); i++) {
            double v = series.getValue(i);
            if (v <= MISSING_LIMIT) {
                continue;
            }
            if (Double.isNaN(max) || v > max) {
                max = v;
                maxTime = series.getStartTime().plusMinutes((long) i * series.getInterval());
            }
            if (i > 0 && series.getValue(i - 1) > MISSING_LIMIT) {
                sum += 0.5 * (v + series.getValue(i - 1)) * seconds;
            }
        }
        this.peak = max;
        this.peakTime = maxTime;
        this.flowUnits = series.getBaseUnits();
        if ("CFS".equalsIgnoreCase(flowUnits)) {
            this.volume = sum / CUBIC_FEET_PER_ACRE_FOOT;
            this.volumeUnits = "AC-FT";
        } else {
            this.volume = sum / 1000.0;
            this.volumeUnits = "1000 M3";
        }
    }

    /** The largest value; NaN when every value is missing. */
    public double getPeak() {
        return peak;
    }

    /** The time of the first largest value; null when every value is missing. */
    public LocalDateTime getPeakTime() {
        return peakTime;
    }

    public double getVolume() {
        return volume;
    }

    public String getFlowUnits() {
        return flowUnits;
    }

    public String getVolumeUnits() {
        return volumeUnits;
    }
}
