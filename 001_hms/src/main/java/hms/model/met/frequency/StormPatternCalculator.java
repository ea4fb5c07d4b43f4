/*
 * Turns cumulative depths at standard durations into a storm pattern of incremental depths per
 * time step. computeDepths runs three stages in order: fillTables builds a cumulative table from
 * one minute up to the maximum duration, adjust passes it through a DepthAreaReduction, and
 * interpolateIncrements samples that curve every deltaTime minutes and places the increments
 * around a peak. The maximum duration, percent and scratch range must be set before computeDepths;
 * if setAdjuster was never called, depths pass through unadjusted.
 */
package hms.model.met.frequency;

import hms.ParamRange;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

public class StormPatternCalculator {
    private FrequencyHypotheticalMethod model;
    ParamRange scratch;
    private double maxDuration;
    private double percent;
    private DepthAreaReduction adjuster;
    private double[] timeSteps;
    private double[] values;

    protected StormPatternCalculator(FrequencyHypotheticalMethod model) {
        this.model = model;
    }

    protected void setPercent(double percent) {
        this.percent = percent;
    }

    private double getPercent() {
        return percent;
    }

    protected void setScratch(ParamRange scratch) {
        this.scratch = scratch;
    }

    private ParamRange getScratch() {
        return scratch;
    }

    protected void setMaxDuration(double maxDuration) {
        this.maxDuration = maxDuration;
    }

    private double getMaxDuration() {
        return maxDuration;
    }

    private BasePrecipMethod getModel() {
        return model;
    }

    protected void setAdjuster(DepthAreaReduction adjuster) {
        if (adjuster != null) {
            this.adjuster = adjuster;
        } else {
            // A null argument is replaced by a DefaultDepthAreaReduction built for the model, so
            // passing null still yields an adjustment.
            this.adjuster = new Tp40To49DepthAreaReduction(getModel());
        }
    }

    private DepthAreaReduction getAdjuster() {
        return adjuster;
    }

    protected double[] computeDepths(int[] t, double[] v, int deltaTime) {
        // get the range of times and values that we are working with
        fillTables (t, v);

        // apply the depth adjustment
        double[] times = getTimeSteps();
        double[] values = adjust (times, getValues());

        // create the interpolated values
        double[] tableValues = interpolateIncrements(times, values, deltaTime);

        return tableValues;
    }

    private void fillTables (int[] t, double[] v) {
        // fill the times array
        double[] times = new double[16];
        // The table starts at one minute and continues with the standard durations, which must
        // supply at least fifteen entries.
        times[0] = 1.0;
        for (int i = 1; i < times.length; i++) {
            times[i] = FrequencyHypotheticalMethod.DURATIONS_MINUTES[i-1];
        }

        // values at each time
        double[] values = new double[times.length];

        // first find start point
        int firstIndex = -1;
        // v must hold a positive value; otherwise firstIndex stays -1 and reading t[firstIndex]
        // throws.
        for (int i=0; i < v.length; i++) {
            if (v[i] > 0.0) {
                firstIndex = i;
                break;
            }
        }

        // starting point for interpolation
        double duration = t[firstIndex];
        // Times before the first positive depth are filled at a constant rate: if that depth is
        // 0.5 at 5 minutes, intensity is 0.1 per minute and the one-minute entry becomes 0.1.
        double intensity = v[firstIndex] / duration;

        int start;
        for (start = 0; times[start] < duration; start++) {
            values[start] = times[start] * intensity;
        }

        double endTime = getMaxDuration();
        // end becomes one past the last table time, no later than the maximum duration, that
        // exactly matches an input time; both tables are cut to that length.
        int end = start-1;
        for (int i = start; i < times.length; i++) {
            if (times[i] > endTime) {
                break;
            }

            for (int j = firstIndex; j < t.length; j++) {
                if (times[i] == t[j]) {
                    values[i] = v[j];
                    end = i+1;
                    break;
                }
            }
        }

        setTimeSteps(times, end);
        setValues(values, end);
    }

    private void setTimeSteps(double[] times, int end) {
        timeSteps = new double[end];
        System.arraycopy(times, 0, timeSteps, 0, end);
    }

    private double[] getTimeSteps() {
        return timeSteps;
    }

    private void setValues(double[] values, int end) {
        this.values = new double[end];
        System.arraycopy(values, 0, this.values, 0, end);
    }

    private double[] getValues() {
        return this.values;
    }

    private double[] adjust(double[] times, double[] values) {
        DepthAreaReduction ar = getAdjuster();
        if (ar == null) {
            return values;
        }

        ar.setRange(getScratch());
        return ar.adjust(times, values);
    }

    private double[] interpolateIncrements(double[] times, double[] values, int deltaTime) {
        double duration = getMaxDuration();
        // Rounds to the nearest whole number of intervals: 1440 minutes at 15-minute steps gives
        // 96 intervals and 97 table slots.
        int intervals = (int) (duration / deltaTime + 0.5);
        int size = intervals + 1;
        double[] tableValues = new double[size];

        // determine where the peak should be placed - set start and end pointers
        int startDepth = (int) (getPercent() * intervals / 100.0);
        startDepth += 1;

        int start = startDepth - 1;
        int end = startDepth;

        UnivariateInterpolator interpolator = new hms.model.data.math.DataInterpolator();
        UnivariateFunction function = interpolator.interpolate(times, values);

        // the value at position 0 is 0.0
        tableValues[0] = 0.0;
        double last = 0.0;
        double current = 0.0;
        for (int i = 0; i < intervals; i++) {
            // Time is capped at the maximum duration, and each increment is the rise in
            // interpolated cumulative depth since the previous step.
            current = Math.min(current + deltaTime, duration);
            double cumulativeDepth = function.value(current);
            double increment = cumulativeDepth - last;
            last = cumulativeDepth;

            int index;
            // Increments alternate right and left of the peak, starting right: with start 48 and
            // end 49 they go to slots 49, 48, 50, 47 and so on, and once one side runs out the
            // rest go to the other side.
            if (i % 2 == 1) {
                // odd values
                if (start > 0) {
                    index = start--;
                } else {
                    index = end++;
                }
            } else {
                // even values
                if (end < size) {
                    index = end++;
                } else {
                    index = start--;
                }
            }

            // Slot 0 is never written, so the pattern always begins at 0.0.
            if (index > 0 && index < size) {
                tableValues[index] = increment;
            }
        }
        return tableValues;
    }
}
