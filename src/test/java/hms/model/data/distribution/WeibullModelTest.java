package hms.model.data.distribution;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.montecarlo.MonteCarloAnalysis;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A Weibull parameter of an uncertainty analysis is the 002 WeibullModel: set as the uncertainty
 * editor sets it (the Shape and Scale entries), it draws by the Weibull quantile
 * x = scale (-ln(1 - F))^(1/shape), gives the Weibull density, and writes the values it reads.
 */
class WeibullModelTest {

    @Test
    void weibullParameterDrawsByItsQuantile() {
        MonteCarloAnalysis analysis = new MonteCarloAnalysis(null, "Uncertainty 1");
        ProbabilityDistribution weibull = analysis
                .addParameter("S-1", "Constant Rate", DistributionType.WEIBULL).getDistribution();
        assertInstanceOf(WeibullModel.class, weibull);
        weibull.applyShifts(new ArrayList<>(List.of(new PropertyEntry("Shape", "2"), new PropertyEntry("Scale", "3"))));

        for (double f : new double[] {0.1, 0.5, 0.9}) {
            assertEquals(3.0 * Math.pow(-Math.log(1.0 - f), 0.5), weibull.getQuantile(f), 1e-9);
        }
        double x = 2.0;
        assertEquals(2.0 / 3.0 * (x / 3.0) * Math.exp(-Math.pow(x / 3.0, 2.0)), weibull.getDensity(x), 1e-12);

        StringWriter text = new StringWriter();
        weibull.describe(new PrintWriter(text, true));
        assertTrue(text.toString().contains("Shape: 2.00") && text.toString().contains("Scale: 3.00"), text.toString());
    }
}
