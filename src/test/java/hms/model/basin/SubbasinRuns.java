/*
 * Gives the transform tests one shared run harness. outletFlows writes the basin text to s.basin
 * and installs a program model backed by a fresh preferences node. It opens the basin, builds a
 * met model whose one dataset gives subbasin S-1 an hourly precipitation series, runs
 * SimulationCompute over one day at 60 minutes, and reads back the outlet's 25 flow values. The
 * model and the preferences node are global state, so the finally block removes both whether the
 * run succeeds or fails.
 */
package hms.model.basin;

import hec.heclib.util.HecTime;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.compute.RunOutputStore;
import hms.model.compute.SimulationCompute;
import hms.model.data.ModelRegistry;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipComputation;
import hms.model.project.Project2;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

/**
 * Runs a one-subbasin basin file ("S-1" draining to "Outlet") as the program does: Basin.open,
 * the subbasin's met dataset giving the hourly rain, SimulationCompute over a day at one hour.
 */
final class SubbasinRuns {

	private SubbasinRuns() {
	}

	/** The outlet's flow at the window's start (index 0) and of periods 1 to 24. */
	static double[] outletFlows(Path dir, String basinText, double... rain) throws Exception {
		Path file = dir.resolve("s.basin");
		Files.writeString(file, basinText);
		// Naming the node by the current nanosecond time keeps each call's settings apart from
		// those of any other call.
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		try {
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
			sub.setUnitSystem(2);
			HecTime start = new HecTime("01Jan2020", "0000");
			HecTime end = new HecTime("02Jan2020", "0000");
			MetModel met = new MetModel("Met");
			MetDataset dataset = new MetDataset(met, sub);
			PrecipComputation precipitation = new PrecipComputation(2, dataset);
			dataset.setComputation(precipitation);
			met.addRecord(dataset);
			precipitation.getOutput().setTimeWindow(start, end, 60);
			for (int i = 1; i <= 24; i++) {
				// Periods 1 to 24 take the given rain in order, and any period past the array's
				// end gets 0, so outletFlows(dir, text, 10) rains 10 in period 1 only.
				precipitation.getOutput().setValue(i, i <= rain.length ? rain[i - 1] : 0.0);
			}
			Project2 run = new Project2(start, end, 60);
			// A nonzero result from compute marks a failed run, so the caller never reads the
			// flows of a run that did not finish.
			if (new SimulationCompute(basin, met, run, new RunOutputStore(dir.resolve("run.dss").toString())).compute() != 0) {
				throw new AssertionError("run failed");
			}
			double[] flows = new double[25];
			for (int i = 0; i <= 24; i++) {
				flows[i] = basin.getElement("Outlet").getOutflow().getValue(i);
			}
			return flows;
		} finally {
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}
}
