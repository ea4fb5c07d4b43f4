package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.basin.hydraulics.AdjustableGateControl;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.data.TimeSeriesRecord;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A rule-based reservoir whose spillway (crest 100) carries a sluice gate under an adjustable
 * control ("Gate Control: Adjustable"): starting shut, the gate is moved at most every two hours
 * toward the release a minimum release rule asks, and the spillway passes the sluice gate flow of
 * the opening the control set.
 */
class AdjustableGateRunTest {

	@Test
	void gateOpensTowardTheRuleAndTheOutflowFollowsItsOpening(@TempDir Path dir) throws Exception {
		ReservoirOutflowRunTest.compute(dir, ReservoirOutflowRunTest.basinFile("     Route: Rule Based",
				"     Elevation-Storage Table: Pond ES", "     Initial Elevation: 100",
				"     Spillway: Broad-Crested Spillway", "     Spillway Outlet: Main", "     Length: 10",
				"     Crest Elevation: 100", "     Coefficient: 1.7", "     Gate: Sluice Gate", "     Identical Gates: 2",
				"     Width: 2", "     Gate Coefficient: 0.6", "     Orifice Coefficient: 0.6",
				"     Gate Control: Adjustable", "     Initial Percent Open: 0", "     Initial Gate Opening: 0",
				"     Maximum Gate Opening: 0.5", "     Minimum Time Between Adjustments: 120",
				"     End Gate Control:", "     End Gate:", "     End Spillway:",
				"     Release Rule: Specified Release Main", "     Release Rule Value: 3"), reservoir -> {
			ControlledOutflowRoute route = assertInstanceOf(ControlledOutflowRoute.class,
					reservoir.findComputationAncestor());
			AdjustableGateControl control = assertInstanceOf(AdjustableGateControl.class,
					route.getSpillway(0).getGate(1).getGateControl());
			TimeSeriesRecord opening = control.getOpeningSeries();
			TimeSeriesRecord outflow = reservoir.getOutflowRecord();
			TimeSeriesRecord stage = route.getStageSeries();
			int n = ReservoirOutflowRunTest.PERIODS;
			double g2 = 2.0 * 9.80665;
			// shut until the first adjustment is due two hours after the first step, then moved only every two hours
			assertEquals(0.0, opening.getValue(1), 0.0);
			assertEquals(0.0, opening.getValue(2), 0.0);
			assertEquals(100.0, opening.getValue(3), 0.0);
			for (int i = 4; i <= n; i += 2) {
				assertEquals(opening.getValue(i - 1), opening.getValue(i), 0.0, "step " + i);
			}
			// the rule's release is held with the gate partly open, which passes Q = Cg n W a sqrt(2 g H)
			double a = opening.getValue(n) / 100.0 * 0.5;
			double head = stage.getValue(n) - 100.0;
			assertTrue(a > 0.0 && a < 0.5 && head > a, "opening " + a + " head " + head);
			assertEquals(0.6 * 2 * 2 * a * Math.sqrt(g2 * head), outflow.getValue(n), 1e-6);
			assertEquals(3.0, outflow.getValue(n), 0.05);
			ReservoirOutflowRunTest.assertMassBalance(reservoir);
			// the basin file keeps the control
			Path copy = dir.resolve("Copy.basin");
			assertEquals(0, reservoir.getNetwork().write(copy.toString()));
			Basin reopened = Basin.open(copy.toString(), dir.toString(), null, false, false);
			AdjustableGateControl read = assertInstanceOf(AdjustableGateControl.class,
					((ControlledOutflowRoute) ((Reservoir) reopened.getElement("Reservoir-1")).findComputationAncestor())
							.getSpillway(0).getGate(1).getGateControl());
			assertEquals(120.0, read.getMinimumTimeBetweenAdjustments().getDoubleValue(), 0.0);
		});
	}
}
