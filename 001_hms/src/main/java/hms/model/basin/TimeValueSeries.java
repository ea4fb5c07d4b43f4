/*
 * Holds named rate values keyed by epoch-millisecond instants, built from parallel time and rate
 * arrays, and answers exact-instant lookups at the registered model's display precision.
 */
package hms.model.basin;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;

import hms.model.data.ModelRegistry;

import java.util.HashMap;
import java.util.Map;

public class TimeValueSeries {
    private final String name;
    private final Map<Long, Double> valuesByMillis;

    public TimeValueSeries(String timeRateOfRainGroupName, HecTimeArray times, HecDoubleArray rates) {
        this.name = timeRateOfRainGroupName;
        this.valuesByMillis = new HashMap<>();
        int size = times.numberElements();
        for (int i = 0; i < size; i++) {
            // Pairs the i-th time with the i-th rate, so rates needs at least as many elements as
            // times; a repeated instant keeps the last rate.
            this.valuesByMillis.put(Long.valueOf(times.element(i).getTimeInMillis()), Double.valueOf(rates.element(i).value()));
        }
    }

    public HecDouble valueAt(HecTime startTime) {
        HecDouble rate = new HecDouble();
        // There is no interpolation: an instant that is not stored, or a stored NaN rate, leaves
        // the returned value unset.
        Double rateNumber = this.valuesByMillis.getOrDefault(Long.valueOf(startTime.getTimeInMillis()), Double.valueOf(Double.NaN));
        double rateValue = rateNumber.doubleValue();
        if (!Double.isNaN(rateValue)) {
            rate.set(rateValue);
        }
        rate.setPrecision(ModelRegistry.getModel().getPrecision());
        return rate;
    }
}
