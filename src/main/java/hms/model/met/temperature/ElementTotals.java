package hms.model.met.temperature;

import hms.util.DataTimeUtil;

import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * The totals of one element's step temperatures over the day being computed. When the day is
 * closed its mean, minimum and maximum go into the element's daily series, stamped at the end of
 * the day, and the totals start again. A day with a missing step has missing daily values; closing
 * a day to which nothing was added since the last close changes nothing.
 */
class ElementTotals {

    private static final double MISSING = -3.4028234663852886E38;

    private final ElementComputer computer;

    private int count;
    private boolean missing;
    private double sum;
    private double min;
    private double max;

    ElementTotals(ElementComputer computer) {
        this.computer = computer;
        reset();
    }

    void add(double temperature) {
        if (!DataTimeUtil.isValid(temperature)) {
            missing = true;
        } else {
            sum += temperature;
            min = Math.min(min, temperature);
            max = Math.max(max, temperature);
        }
        count++;
    }

    void closeDay(LocalDate day) {
        if (count == 0) {
            return;
        }
        LocalDateTime stamp = day.plusDays(1).atStartOfDay();
        computer.getDailyMeanSeries().setValue(stamp, missing ? MISSING : sum / count);
        computer.getDailyMinSeries().setValue(stamp, missing ? MISSING : min);
        computer.getDailyMaxSeries().setValue(stamp, missing ? MISSING : max);
        reset();
    }

    private void reset() {
        count = 0;
        missing = false;
        sum = 0.0;
        min = Double.POSITIVE_INFINITY;
        max = Double.NEGATIVE_INFINITY;
    }
}
