package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A subbasin with the SCS unit hydrograph transform (no loss) under 10 MM of rain in the first
 * hour, computed in a run: its runoff follows the dimensionless unit hydrograph.
 */
class TransformUnitHydrographRunTest {

	@Test
	void scsUnitHydrographSpreadsTheExcess(@TempDir Path dir) throws Exception {
		double[] flow = SubbasinRuns.outletFlows(dir, String.join("\n",
				"Basin: Scs", "End:", "",
				"Subbasin: S-1", "     Area: 10", "     Downstream: Outlet",
				"     Transform: SCS", "     Lag: 60", "End:", "",
				"Junction: Outlet", "End:", ""), 10.0);
		// Tp = 30 + 60 = 90 MIN; at 1/1.5, 2/1.5, 3/1.5 ... of Tp the dimensionless flows are
		// 0.7667, 0.8333, 0.28, 0.097, 0.0327, 0.011, 0.0033 (sum 2.024); 10 MM on 10 KM2 is
		// 100,000 M3, over 3600 S 27.78 M3/S shared in those proportions
		double unit = 100000.0 / 3600.0 / 2.024;
		assertEquals(0.76667 * unit, flow[1], 0.01);
		assertEquals(0.83333 * unit, flow[2], 0.01);
		assertEquals(0.28 * unit, flow[3], 0.01);
	}
}
