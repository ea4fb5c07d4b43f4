package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Subbasins with the Smith and Parlange, the linear deficit and constant and the exponential losses, computed in
 * a run: the excess is what the loss leaves.
 */
class LossSmithParlangeRunTest {

	@Test
	void smithParlangeTakesWhatThePondedSoilInfiltrates(@TempDir Path dir) throws Exception {
		double[] flow = pondedFlows(dir, "Sp", "Smith Parlange", 100.0);
		// B = 100 x 0.3 = 30 MM, g = 0.85, c = -0.15: an hour ponded from dry soil gives
		// P(x) - P(0) = g K t / B = 0.2833 with P(x) = x - (g/c)(x - ln(e^x + c)), so x = 0.8149
		// and F = B x / g = 28.76 MM; 71.24 MM of excess on 1 KM2 in an hour is 19.79 M3/S
		assertEquals(71.24 * 1000.0 / 3600.0, flow[1], 0.01);
	}

	@Test
	void smithParlangeKeepsTheConductivityOnALowSuctionSoil(@TempDir Path dir) throws Exception {
		double[] flow = SubbasinRuns.outletFlows(dir, String.join("\n",
				"Basin: Sp", "End:", "", "Subbasin: S-1", "     Area: 1", "     Downstream: Outlet",
				"     LossRate: Smith Parlange", "     Percent Impervious Area: 0", "     Moisture Deficit: 0.1",
				"     Wetting Front Suction: 0.1", "     Hydraulic Conductivity: 10", "End:", "",
				"Junction: Outlet", "End:", ""), 100.0);
		// B = 0.01 MM: x passes 709 within the hour, where P(x) = x + (g/c) ln(1 + c e^-x) is x; so
		// x = P(0) + g K t / B = 0.921 + 850 and F = B x / g = 10.01 MM; 89.99 MM of excess
		assertEquals(89.99 * 1000.0 / 3600.0, flow[1], 0.01);
	}

	@Test
	void greenAmptPondsWhenItsRateFallsToTheRains(@TempDir Path dir) throws Exception {
		double[] flow = pondedFlows(dir, "Ga", "Green and Ampt", 60.0);
		// Mein and Larson: 60 MM/HR ponds at Fp = K psi dTheta / (i - K) = 10 x 30 / 50 = 6 MM
		// (0.1 HR); then F - 6 - 30 ln((F + 30) / 36) = 10 x 0.9
		double f = 6.0;
		for (int i = 0; i < 200; i++) {
			f = 15.0 + 30.0 * Math.log((f + 30.0) / 36.0);
		}
		assertEquals((60.0 - f) * 1000.0 / 3600.0, flow[1], 1e-4);
	}

	@Test
	void linearDeficitPercolatesWithTheWaterHeld(@TempDir Path dir) throws Exception {
		double[] flow = SubbasinRuns.outletFlows(dir, String.join("\n",
				"Basin: Ldc", "End:", "",
				"Subbasin: S-1", "     Area: 1", "     Downstream: Outlet",
				"     LossRate: Linear Deficit Constant", "     Percent Impervious Area: 0",
				"     Initial Deficit: 10", "     Maximum Deficit: 20", "     Constant Rate: 2",
				"End:", "",
				"Junction: Outlet", "End:", ""), 30.0);
		// the soil holds 10 of 20 MM: it percolates 2 x 10/20 = 1 MM, so takes 10 + 1 MM of
		// the 30 MM: 19 MM of excess on 1 KM2 in an hour is 5.278 M3/S
		assertEquals(19.0 * 1000.0 / 3600.0, flow[1], 1e-6);
	}

	@Test
	void exponentialLossTakesTheRainRateToItsExponent(@TempDir Path dir) throws Exception {
		double[] flow = SubbasinRuns.outletFlows(dir, String.join("\n",
				"Basin: Exp", "End:", "",
				"Subbasin: S-1", "     Area: 1", "     Downstream: Outlet",
				"     LossRate: Exponential", "     Percent Impervious Area: 0", "     Initial Range: 25.4",
				"     Initial Coefficient: 0.5", "     Coefficient Ratio: 2", "     Precipitation Exponent: 0.5",
				"End:", "",
				"Junction: Outlet", "End:", ""), 25.4);
		// 1 IN/HR on dry soil: K = 0.5 / 2^0 + 0.2 x 1 IN x (1 - 0)^2 = 0.7, loss 0.7 x 1^0.5 = 0.7 IN;
		// 0.3 IN (7.62 MM) of excess on 1 KM2 in an hour is 2.117 M3/S
		assertEquals(7.62 * 1000.0 / 3600.0, flow[1], 1e-6);
	}

	/** The outlet flows of a 1 KM2 subbasin of the loss (deficit 0.3, suction 100 MM, conductivity 10 MM/HR) under an hour's rain. */
	private static double[] pondedFlows(Path dir, String basin, String loss, double rain) throws Exception {
		return SubbasinRuns.outletFlows(dir, String.join("\n",
				"Basin: " + basin, "End:", "",
				"Subbasin: S-1", "     Area: 1", "     Downstream: Outlet",
				"     LossRate: " + loss, "     Percent Impervious Area: 0",
				"     Moisture Deficit: 0.3", "     Wetting Front Suction: 100", "     Hydraulic Conductivity: 10",
				"End:", "",
				"Junction: Outlet", "End:", ""), rain);
	}
}
