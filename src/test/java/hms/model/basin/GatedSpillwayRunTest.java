/*
 * Runs a controlled-outflow reservoir twice through the ReservoirOutflowRunTest helpers, once with
 * a sluice gate and once with a tainter gate on the spillway. Each run checks the last period's
 * outflow against that gate's equation at the pool's head above the crest. spillway builds the
 * spillway block both runs share, with only the gate type and the gate's own records differing.
 * The sluice run also writes the basin out and reopens it to check the gate count is read back.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.basin.hydraulics.Gate;
import hms.model.basin.hydraulics.PercentGateControl;
import hms.model.basin.hydraulics.Spillway;
import hms.model.basin.hydraulics.TainterGate;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.data.TimeSeriesRecord;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A reservoir spilling through gates on its spillway crest (elevation 100): the gates stay shut
 * while their percent gage says 0 and then pass the gate equation's flow at the pool's head.
 */
class GatedSpillwayRunTest {

	/**
	 * Assembles the spillway block in file order: the common records, then the gate's own records,
	 * then the gate control and the End lines. Any gate records therefore land inside the gate
	 * block before End Gate:. With no gateRecords the block is head followed directly by tail.
	 */
	private static String[] spillway(String gate, String... gateRecords) {
		String[] head = {"     Route: Controlled Outflow", "     Elevation-Storage Table: Pond ES",
				"     Initial Elevation: 100", "     Spillway: Broad-Crested Spillway", "     Spillway Outlet: Main",
				"     Length: 10", "     Crest Elevation: 100", "     Coefficient: 1.7", "     Gate: " + gate,
				"     Identical Gates: 2", "     Width: 2", "     Gate Coefficient: 0.6", "     Orifice Coefficient: 0.6"};
		String[] tail = {"     Gate Control: Percent Time Series", "     Maximum Gate Opening: 0.5",
				"     Percent Gage Name: Open Later", "     End Gate Control:", "     End Gate:", "     End Spillway:"};
		String[] all = new String[head.length + gateRecords.length + tail.length];
		System.arraycopy(head, 0, all, 0, head.length);
		System.arraycopy(gateRecords, 0, all, head.length, gateRecords.length);
		System.arraycopy(tail, 0, all, head.length + gateRecords.length, tail.length);
		return all;
	}

	@Test
	void sluiceAndTainterGatesPassTheirGateEquationOnceOpened(@TempDir Path dir) throws Exception {
		// Twice the standard gravity in m/s2, the 2 g under the square roots of both gate
		// equations.
		double g2 = 2.0 * 9.80665;
		ReservoirOutflowRunTest.compute(dir.resolve("a"),
				ReservoirOutflowRunTest.basinFile(spillway("Sluice Gate")), reservoir -> {
			TimeSeriesRecord outflow = reservoir.getOutflowRecord();
			TimeSeriesRecord stage = reservoir.findComputationAncestor().getStageSeries();
			int n = ReservoirOutflowRunTest.PERIODS;
			// The percent gage keeps the gates shut over the first half of the periods, so nothing
			// leaves the pool over that span.
			for (int i = 0; i < n / 2; i++) {
				assertEquals(0.0, outflow.getValue(i), 0.0, "period " + i);
			}
			// two gates 2 m wide, raised 0.5 m: Q = Cg n W a sqrt(2 g H)
			double head = stage.getValue(n) - 100.0;
			// The expected value is only checked with the pool more than the 0.5 m opening above
			// the crest. At a head of 2 m it is 0.6 x 2 x 2 x 0.5 x sqrt(39.23), about 7.52 M3/S.
			assertTrue(head > 0.5, "head " + head);
			assertEquals(0.6 * 2 * 2 * 0.5 * Math.sqrt(g2 * head), outflow.getValue(n), 1e-6);

			// the editors' spillway holds the gate the file gave, and the file keeps it
			ControlledOutflowRoute route = assertInstanceOf(ControlledOutflowRoute.class,
					reservoir.findComputationAncestor());
			assertEquals(0, route.validate());
			Spillway spillway = route.getSpillway(0);
			Gate gate = spillway.getGate(1);
			assertEquals("Open Later", ((PercentGateControl) gate.getGateControl()).getPercentGageName());
			Path copy = dir.resolve("Copy.basin");
			// Writing the network and opening the copy checks that the two identical gates given
			// in the file come back as 2.
			assertEquals(0, reservoir.getNetwork().write(copy.toString()));
			Basin reopened = Basin.open(copy.toString(), dir.toString(), null, false, false);
			ControlledOutflowRoute read = assertInstanceOf(ControlledOutflowRoute.class,
					((Reservoir) reopened.getElement("Reservoir-1")).findComputationAncestor());
			assertEquals(2.0, read.getSpillway(0).getGate(1).getIdenticalGates().getDoubleValue(), 0.0);
		});
		ReservoirOutflowRunTest.compute(dir.resolve("b"), ReservoirOutflowRunTest.basinFile(spillway("Tainter Gate",
				"     Trunnion Height: 3", "     Opening Exponent: 1", "     Trunnion Exponent: 0.2",
				"     Head Exponent: 0.3")), reservoir -> {
			TimeSeriesRecord outflow = reservoir.getOutflowRecord();
			int n = ReservoirOutflowRunTest.PERIODS;
			double head = reservoir.findComputationAncestor().getStageSeries().getValue(n) - 100.0;
			// With Cg 0.6, two gates, W 2, trunnion height 3 and opening 0.5, the flow is about
			// 6.62 x H^0.3 M3/S, so a head of 1 m gives 6.62.
			assertInstanceOf(TainterGate.class, ((ControlledOutflowRoute) reservoir.findComputationAncestor())
					.getSpillway(0).getGate(1));
			// Q = Cg n sqrt(2 g) W T^0.2 a^1 H^0.3
			assertEquals(0.6 * 2 * Math.sqrt(g2) * 2 * Math.pow(3, 0.2) * 0.5 * Math.pow(head, 0.3),
					outflow.getValue(n), 1e-6);
		});
	}
}
