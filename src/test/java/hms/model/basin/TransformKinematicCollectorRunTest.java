package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A kinematic wave subbasin whose planes drain through a collector (the collector tab's values in
 * its basin-file block) into its channel: the collectors delay and flatten the outlet's
 * hydrograph and keep its volume.
 */
class TransformKinematicCollectorRunTest {

	private static final String PLANES = String.join("\n", "Basin: Kw", "End:", "", "Subbasin: S-1", "     Area: 2",
			"     Downstream: Outlet", "     LossRate: Initial+Constant", "     Initial Loss: 0", "     Constant Rate: 0",
			"     Percent Impervious Area: 0", "     Transform: Kinematic Wave", "     Plane 1 Length: 100",
			"     Plane 1 Slope: 0.05", "     Plane 1 Roughness: 0.05", "     Plane 1 Percent Area: 100",
			"     Channel Length: 2000", "     Channel Slope: 0.01", "     Channel Manning's n: 0.04",
			"     Channel Width: 5", "     Channel Side Slope: 1");

	private static final String COLLECTOR = String.join("\n", "     Collector Length: 1500", "     Collector Slope: 0.005",
			"     Collector Manning's n: 0.03", "     Collector Reaches: 5", "     Collector Area: 1",
			"     Collector Shape: Circular", "     Collector Width: 1.5", "     Collector Used: Yes");

	private static final String OUTLET = String.join("\n", "End:", "", "Junction: Outlet", "End:", "");

	@Test
	void collectorDelaysTheHydrographAndKeepsItsVolume(@TempDir Path dir) throws Exception {
		double[] plain = SubbasinRuns.outletFlows(Files.createDirectories(dir.resolve("a")), PLANES + "\n" + OUTLET, 10, 10, 10);
		double[] collected = SubbasinRuns.outletFlows(Files.createDirectories(dir.resolve("b")), PLANES + "\n" + COLLECTOR + "\n" + OUTLET, 10, 10, 10);
		int plainPeak = peak(plain);
		int collectedPeak = peak(collected);
		assertTrue(collected[collectedPeak] < plain[plainPeak], collected[collectedPeak] + " >= " + plain[plainPeak]);
		assertTrue(collectedPeak >= plainPeak);
		// 30 mm on 2 km2 (60,000 m3) leave through the outlet within the day either way (the hourly
		// flows summed)
		assertEquals(60000.0, sum(plain), 0.05 * 60000.0);
		assertEquals(60000.0, sum(collected), 0.075 * 60000.0);
	}

	private static int peak(double[] flows) {
		int best = 1;
		for (int i = 1; i < flows.length; i++) {
			best = flows[i] > flows[best] ? i : best;
		}
		return best;
	}

	private static double sum(double[] flows) {
		double total = 0.0;
		for (int i = 1; i < flows.length; i++) {
			total += flows[i] * 3600.0;
		}
		return total;
	}
}
