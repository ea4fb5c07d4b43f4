package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A subbasin with the initial and constant loss and linear reservoir baseflow, computed in a run:
 * the water the loss takes in drains through the reservoir. A run starts from the baseflow's
 * initial flow (linear reservoir and constant monthly); a recession recedes from it.
 */
class BaseflowLinearReservoirRunTest {

	@Test
	void infiltrationDrainsThroughTheReservoir(@TempDir Path dir) throws Exception {
		double[] flow = SubbasinRuns.outletFlows(dir, String.join("\n",
				"Basin: Lr", "End:", "",
				"Subbasin: S-1", "     Area: 10", "     Downstream: Outlet",
				"     LossRate: Initial+Constant", "     Initial Loss: 0", "     Constant Rate: 4",
				"     Percent Impervious Area: 0",
				"     Baseflow: Linear Reservoir", "     GW 1 Initial: 0", "     GW 1 Coefficient: 10",
				"     GW 1 Reservoirs: 1", "End:", "",
				"Junction: Outlet", "End:", ""), 10.0);
		// 4 MM taken in on 10 KM2 in an hour is 11.11 M3/S into a reservoir of K = 10 HR:
		// O1 = 11.11 (1 - e^-0.1) = 1.057, then O2 = O1 e^-0.1 = 0.957; the 6 MM of excess
		// leave in the first hour (16.67 M3/S)
		assertEquals(16.667 + 1.0573, flow[1], 0.001);
		assertEquals(0.9567, flow[2], 0.0005);
	}

	@Test
	void runStartsFromTheBaseflowsInitialFlow(@TempDir Path dir) throws Exception {
		// the last reservoir of each layer at its initial outflow: 1.5 + 0.5
		double[] flow = SubbasinRuns.outletFlows(dir, String.join("\n",
				"Basin: Lr", "End:", "",
				"Subbasin: S-1", "     Area: 10", "     Downstream: Outlet",
				"     Baseflow: Linear Reservoir", "     GW 1 Initial: 1.5", "     GW 1 Coefficient: 10",
				"     GW 1 Reservoirs: 2", "     GW 2 Initial: 0.5", "     GW 2 Coefficient: 50", "End:", "",
				"Junction: Outlet", "End:", ""));
		assertEquals(2.0, flow[0], 1e-9);
		// constant monthly: January's flow
		flow = SubbasinRuns.outletFlows(Files.createDirectory(dir.resolve("m")), String.join("\n",
				"Basin: Cm", "End:", "",
				"Subbasin: S-1", "     Area: 10", "     Downstream: Outlet",
				"     Baseflow: Constant Monthly", "     January: 3", "     February: 4", "End:", "",
				"Junction: Outlet", "End:", ""));
		assertEquals(3.0, flow[0], 1e-9);
		assertEquals(3.0, flow[1], 1e-9);
	}

	@Test
	void threeLayersShareTheInfiltration(@TempDir Path dir) throws Exception {
		double[] flow = SubbasinRuns.outletFlows(dir, String.join("\n",
				"Basin: Lr", "End:", "",
				"Subbasin: S-1", "     Area: 10", "     Downstream: Outlet",
				"     LossRate: Initial+Constant", "     Initial Loss: 0", "     Constant Rate: 4",
				"     Percent Impervious Area: 0",
				"     Baseflow: Linear Reservoir", "     Number Layers: 3", "     GW 1 Fraction: 0.5",
				"     GW 1 Coefficient: 10", "     GW 2 Fraction: 0.25", "     GW 2 Coefficient: 10",
				"     GW 3 Coefficient: 10", "End:", "",
				"Junction: Outlet", "End:", ""), 10.0);
		// halves and quarters of the same reservoir add up to the one-layer outflow above; layer
		// 3 takes the quarter the other two leave
		assertEquals(16.667 + 1.0573, flow[1], 0.001);
	}

	@Test
	void recessionHalvesInADayFromTheWindowStart(@TempDir Path dir) throws Exception {
		// Q(t) = Q0 k^t: 10 M3/S with k = 0.5 a day is 10 * 0.5^(1/24) an hour in, 5 a day in
		for (String method : new String[] {"Recession", "Bounded Recession"}) {
			double[] flow = SubbasinRuns.outletFlows(Files.createDirectory(dir.resolve(method)), String.join("\n",
					"Basin: Rc", "End:", "", "Subbasin: S-1", "     Area: 10", "     Downstream: Outlet",
					"     Baseflow: " + method, "     Initial Discharge: 10", "     Recession Factor: 0.5",
					"     Threshold Flow: 0", "End:", "", "Junction: Outlet", "End:", ""));
			assertEquals(10.0, flow[0], 1e-9, method);
			assertEquals(10.0 * Math.pow(0.5, 1.0 / 24.0), flow[1], 1e-9, method);
			assertEquals(5.0, flow[24], 1e-9, method);
		}
	}

	@Test
	void boussinesqRecedesFromTheAquiferDepthOfItsInitialFlow(@TempDir Path dir) throws Exception {
		double[] flow = SubbasinRuns.outletFlows(dir, String.join("\n",
				"Basin: Nb", "End:", "", "Subbasin: S-1", "     Area: 10", "     Downstream: Outlet",
				"     Baseflow: Nonlinear Boussinesq", "     Initial Discharge: 1", "     Threshold Flow: 0",
				"     Flow Length: 1000", "     Conductivity: 10", "     Drainable Porosity: 0.1", "End:", "",
				"Junction: Outlet", "End:", ""));
		// Q0 = 0.862 K A D^2 / B^2 with K = 10 MM/HR, A = 1e7 M2, B = 1000 M gives the depth D;
		// a day on Q = Q0 / (1 + 1.115 K D t / (f B^2))^2
		double k = 0.01 / 3600.0;
		double depth = Math.sqrt(1.0 * 1000.0 * 1000.0 / (0.862 * k * 1.0e7));
		assertEquals(Math.pow(1.0 + 1.115 * k * depth * 86400.0 / (0.1 * 1000.0 * 1000.0), -2.0), flow[24], 1e-6);
	}
}
