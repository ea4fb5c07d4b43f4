package hms.model.data.distribution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import hms.model.montecarlo.MonteCarloAnalysis;
import hms.util.PropertyEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * An exponential parameter of an uncertainty analysis, its mean set as the uncertainty editor
 * sets it (the Mean entry): an enabled one takes only a mean above zero, the one its distribution
 * can be built from.
 */
class ExponentialDistributionDataTest {

    @Test
    void enabledMeanOfZeroIsReported() {
        MonteCarloAnalysis analysis = new MonteCarloAnalysis(null, "Uncertainty 1");
        ProbabilityDistribution exponential = analysis
                .addParameter("S-1", "Constant Rate", DistributionType.EXPONENTIAL).getDistribution();
        assertInstanceOf(ExponentialDistributionData.class, exponential);
        exponential.applyShifts(new ArrayList<>(List.of(new PropertyEntry("Mean", "0"))));

        assertEquals(-3.4028234663852886E38, exponential.getQuantile(0.5));
        assertEquals(1, exponential.validateShift());
    }
}
