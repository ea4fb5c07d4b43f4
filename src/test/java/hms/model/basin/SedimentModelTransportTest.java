/*
 * Opens a basin file holding one reach with routing enabled on the four-class scale, and wraps the
 * reach in ReachDetails. Each non-cohesive transport method, and then the Krone-Parthenaides
 * cohesive method, is called directly through taken. taken sets the shared grade's flow rate and
 * the route adapter's discharge before every call, so each result depends only on the flow passed
 * in.
 */
package hms.model.basin;

import hms.MessageLog;
import hms.model.basin.sediment2.ReachDetails;
import hms.model.basin.sediment2.SedimentFlow;
import hms.model.basin.sediment2.TransportPotential;
import hms.model.basin.sediment2.TransportPotentialMethod;
import hms.util.PropertyEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The basin sediment model's transport methods on a reach of a basin file: each takes up more of
 * the grain class from the bed the more water flows; the cohesive method keeps the silt in
 * suspension below its shear threshold in proportion to the shear and erodes the bed above it.
 */
class SedimentModelTransportTest {

	private static final String BASIN = String.join(System.lineSeparator(), "Basin: B",
			"     Enable Sediment Routing: Yes", "     Sediment Grade Scale: SIMPLE_4", "     End Sediment Grade Scale:",
			"End:", "", "Reach: R-1", "     Route: Kinematic Wave", "     Length: 5000", "     Slope: 0.001",
			"     Mannings n: 0.035", "     Width: 20", "     Side Slope: 0", "     Route Sediment: Yes",
			"     Sediment Transport Potential: Engelund-Hansen", "     Sediment Route Method: None",
			"     Water Temperature: 15", "End:", "");

	/** The amount of the class the method takes up over an hour of the flow (m3/s). */
	private static double taken(TransportPotential method, ReachDetails rd, SedimentFlow grade, double flow,
			double concentration) {
		// The class flow and the reach discharge are set to the same value, so the method sees one
		// consistent flow over the 3600-second step.
		grade.setFlowRate(flow);
		rd.getRouteAdapter().setDischarge(flow);
		return method.computeErosionRate(rd, grade, concentration, 3600.0);
	}

	@Test
	void transportsFollowTheFlow(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("s.basin");
		Files.writeString(file, BASIN);
		Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
		ReachDetails rd = new ReachDetails((Reach) basin.getElement("R-1"));
		// The average temperature of 15 matches the Water Temperature line in the basin file.
		rd.getSedimentModel().setTempAverage("15");
		SedimentModel model = new SedimentModel(basin);
		// The class at index 2 on the four-class scale serves as the non-cohesive grade for every
		// method.
		SedimentFlow sand = basin.getSediment().getTemperatureMethod().getFlow(2);
		for (TransportPotentialMethod kind : List.of(TransportPotentialMethod.ACKERS_WHITE,
				TransportPotentialMethod.ENGELUND_HANSEN, TransportPotentialMethod.LAURSEN_COPELAND,
				TransportPotentialMethod.MEYER_PETER_MUELLER, TransportPotentialMethod.TOFFALETI,
				TransportPotentialMethod.WILCOCK, TransportPotentialMethod.YANG)) {
			model.setTransportPotential(kind);
			TransportPotential method = model.getTransportPotential();
			assertEquals(kind, method.getMethod());
			// With a concentration of 0, each method must take up some of the class at 50 m3/s and
			// more at 150.
			double low = taken(method, rd, sand, 50.0, 0.0);
			assertTrue(low > 0.0 && taken(method, rd, sand, 150.0, 0.0) > low, kind + " " + low);
		}

		model.setCohesiveTransportPotential(TransportPotentialMethod.KRONE_PARTHENAIDES);
		TransportPotential cohesive = model.getCohesiveTransportPotential();
		// The cohesive thresholds and rates are read from property entries exactly as a basin file
		// would supply them.
		cohesive.read(new ArrayList<>(List.of(new PropertyEntry("CohesiveShearThreshold", "20"),
				new PropertyEntry("CohesiveMassErosionThreshold", "40"), new PropertyEntry("CohesiveErosionRate", "0.01"),
				new PropertyEntry("CohesiveMassErosionRate", "0.1"))));
		List<Integer> codes = new ArrayList<>();
		// The log only collects message codes, so a failed validate shows them in the assertion
		// message.
		MessageLog log = (code, args, level, destination) -> codes.add(code);
		assertEquals(0, cohesive.validate(log), codes.toString());
		SedimentFlow silt = basin.getSediment().getTemperatureMethod().getFlow(1);
		// With a concentration of 1, the share kept in suspension must lie between 0 and 1 at 5
		// m3/s and rise at 20. At 2000 m3/s the result exceeds 1, meaning the bed is eroded.
		double kept = taken(cohesive, rd, silt, 5.0, 1.0);
		assertTrue(kept > 0.0 && kept < 1.0 && taken(cohesive, rd, silt, 20.0, 1.0) > kept, "" + kept);
		assertTrue(taken(cohesive, rd, silt, 2000.0, 1.0) > 1.0);
	}
}
