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
	void soilMoistureGroundwaterFlowFeedsTheReservoir(@TempDir Path dir) throws Exception {
		double[] flow = SubbasinRuns.outletFlows(dir, String.join("\n",
				"Basin: Sma", "End:", "",
				"Subbasin: S-1", "     Area: 10", "     Downstream: Outlet",
				"     LossRate: Soil Moisture Accounting", "     Percent Impervious Area: 0",
				"     Initial Soil Storage Percent: 80", "     Initial Gw1 Storage Percent: 50",
				"     Maximum Infiltration: 10", "     Soil Storage: 100", "     Tension Storage: 50",
				"     Soil Percolation: 2", "     Gw1 Storage: 50", "     Gw1 Percolation: 0", "     Gw1 Coefficient: 20",
				"     Baseflow: Linear Reservoir", "     GW 1 Coefficient: 10", "     GW 1 Reservoirs: 1", "End:", "",
				"Junction: Outlet", "End:", ""), 30.0);
		// the soil (80 of 100 MM) takes 10 (1 - 0.8) = 2 MM, 28 MM run off; of its 82 MM, 2 x 0.82 x
		// (1 - 25/50) = 0.82 MM percolates to GW 1, whose 25.82 MM give 25.82 x 1/20 = 1.291 MM of
		// lateral flow (3.586 M3/S on 10 KM2) into the reservoir of K = 10 HR: 3.586 (1 - e^-0.1)
		assertEquals(28.0 * 10000.0 / 3600.0 + 1.291 * 10000.0 / 3600.0 * (1.0 - Math.exp(-0.1)), flow[1], 1e-4);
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
