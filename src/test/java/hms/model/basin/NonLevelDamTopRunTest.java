package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.basin.hydraulics.NonLevelDamTopStructure;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.data.TimeSeriesRecord;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A reservoir overflowing a dam top whose crest follows the distance-elevation table "Crest": a
 * level stretch 10 m long at 100.5 between side slopes rising 0.5 m over 10 m to 101. The
 * overflow is the broad-crested weir flow C L H^1.5 summed over the strips of the crest under the
 * pool.
 */
class NonLevelDamTopRunTest {

	@Test
	void overflowSumsTheWeirFlowOfTheCrestStrips(@TempDir Path dir) throws Exception {
		ReservoirOutflowRunTest.compute(dir, ReservoirOutflowRunTest.basinFile("     Route: Controlled Outflow",
				"     Elevation-Storage Table: Pond ES", "     Initial Elevation: 100",
				"     Dam Top: Non-Level Dam Top", "     Dam Top Outlet: Main", "     Overflow Coefficient: 1.7",
				"     Top Cross-Section: Crest", "     End Dam Top:"), reservoir -> {
			ControlledOutflowRoute route = assertInstanceOf(ControlledOutflowRoute.class,
					reservoir.findComputationAncestor());
			assertEquals(0, route.validate());
			TimeSeriesRecord outflow = reservoir.getOutflowRecord();
			TimeSeriesRecord stage = route.getStageSeries();
			int checked = 0;
			for (int i = 1; i <= ReservoirOutflowRunTest.PERIODS; i++) {
				double h = stage.getValue(i) - 100.5;
				double expected = 0.0;
				if (h > 0.0 && h < 0.5) {
					// the level 10 m under head h, and the slopes' wetted 20 h / 0.5 m under the
					// head over their strip's middle
					double p = h / 0.5;
					expected = 1.7 * (10.0 * Math.pow(h, 1.5) + 20.0 * p * Math.pow(h - 0.25 * p, 1.5));
					checked++;
				} else if (h >= 0.5) {
					continue;
				}
				assertEquals(expected, outflow.getValue(i), 1e-6, "period " + i);
			}
			assertTrue(checked > 3, "steps over the crest: " + checked);
			// the basin file keeps the dam top
			NonLevelDamTopStructure top = assertInstanceOf(NonLevelDamTopStructure.class, route.getStructure(0));
			assertEquals("Crest", top.getDamTop().getTopCrossSection());
			Path copy = dir.resolve("Copy.basin");
			assertEquals(0, reservoir.getNetwork().write(copy.toString()));
			Basin reopened = Basin.open(copy.toString(), dir.toString(), null, false, false);
			ControlledOutflowRoute read = assertInstanceOf(ControlledOutflowRoute.class,
					((Reservoir) reopened.getElement("Reservoir-1")).findComputationAncestor());
			assertEquals(1, read.getDamTopCount());
			assertEquals(1.7, ((NonLevelDamTopStructure) read.getStructure(0)).getDamTop().getRange().getDoubleValue(), 0.0);
		});
	}
}
