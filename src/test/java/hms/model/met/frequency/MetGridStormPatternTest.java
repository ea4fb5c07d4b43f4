package hms.model.met.frequency;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.ParamRange;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * A frequency storm hyetograph made by the first-commit StormPatternCalculator, the way
 * FrequencyHypotheticalMethod.computeStormDepths drives it: cumulative depths at the standard
 * durations become 15-minute increments of a one-hour storm, placed around a peak at 50 percent.
 */
class MetGridStormPatternTest {

    @Test
    void oneHourStormIsSpreadAroundItsPeakAndKeepsItsDepth() {
        FrequencyHypotheticalMethod method = new FrequencyHypotheticalMethod(null);
        StormPatternCalculator calculator = new StormPatternCalculator(method);
        calculator.setMaxDuration(60);
        calculator.setPercent(50);
        calculator.setAdjuster(new NoDepthAreaReduction(method));
        calculator.setScratch(new ParamRange(10.0));

        // Cumulative depths (in) at 5, 10, 15, 30, 60 minutes and the longer durations.
        double[] depths = {0.5, 0.8, 1.0, 1.4, 2.0, 2.5, 2.8, 3.3, 3.9, 4.5, 5.2, 5.6, 5.9, 6.5, 7.0};
        double[] hyetograph = calculator.computeDepths(
                FrequencyHypotheticalMethod.DURATIONS_MINUTES, depths, 15);

        // Increments 1.0 (0-15), 0.4 (15-30), 0.3 and 0.3 (30-60 interpolated) go right of the
        // peak slot first, then left: slots 3, 2, 4, 1; slot 0 stays 0.
        assertArrayEquals(new double[] {0.0, 0.3, 0.4, 1.0, 0.3}, hyetograph, 1e-9);
        assertEquals(2.0, Arrays.stream(hyetograph).sum(), 1e-9);
    }
}
