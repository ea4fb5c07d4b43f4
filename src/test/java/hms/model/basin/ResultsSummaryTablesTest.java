package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.gfx2d.ViewportLayout;
import hec.io.TimeSeriesContainer;
import hms.gui.ResultsModel;
import hms.gui.results.GlobalSummaryFrame;
import hms.gui.results.GlobalSummaryModel;
import hms.gui.results.GraphPanel;
import hms.gui.results.ResultVariable;
import hms.gui.results.TimeSeriesTableModel;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.diverter.ConstantFlowDiverter;
import hms.model.basin.diverter.DiversionType;
import hms.model.data.ModelRegistry;
import hms.model.element.ComponentType;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The result tables and the element graph of a computed run (Compute > Compute Current, then Results): a hydrograph of
 * 10 times the period into a junction, a diversion taking 5, the outlet junction; five one-hour
 * steps. The tables show what the run computed.
 */
class ResultsSummaryTablesTest {

	/** A junction whose combined inflow is 10 times the period. */
	static class Inflow extends JunctionElement {
		Inflow(Basin basin) {
			super("Inflow", 99, 0, basin, 0.0, 0.0, 0.0, 0.0);
		}

		/** The window's first time: the hydrograph starts at 0. */
		@Override
		public int computeAt(HecTime time, boolean frostOn) {
			resetForSimulation();
			getTimeSeries().setValue(0, 0.0);
			return 0;
		}

		@Override
		public ComputeState runPeriod(int period, HecTime time, int interval) {
			if (period == 1) {
				resetForSimulation();
			}
			getInflowSeries().setValue(period, 10.0 * period);
			return computePeriodInternal(period, time, interval);
		}
	}

	private ProjectManager manager;
	private Preferences node;
	private ConstantFlowDiverter diverter;

	/** Computes the run of the basin Junction-1 (fed 10 times the period) > Diversion-1 (takes 5) > Outlet. */
	private Basin computeRun(Path dir) throws Exception {
		node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		manager = new ProjectManager(node);
		Project project = manager.createProject("Alpha", dir.toString(), "");
		Basin basin = project.createNewBasin("Upper", "", false).acquire();
		basin.createElement("Outlet", ElementType.JUNCTION);
		Diversion diversion = (Diversion) basin.createElement("Diversion-1", ElementType.DIVERSION);
		basin.createElement("Junction-1", ElementType.JUNCTION);
		assertEquals(0, basin.connect("Junction-1", "Diversion-1", true));
		assertEquals(0, basin.connect("Diversion-1", "Outlet", true));
		diverter = (ConstantFlowDiverter) diversion.setDiverterType(DiversionType.CONSTANT);
		diverter.setFlow(new HecDouble(5.0));
		project.addMetProxy(new MetProxy(new MetModel("Met")));
		ControlHandle control = project.createNewControl("Jan", "", false);
		control.setStartTime(new HecTime("01Jan2020", "0000"));
		control.setEndTime(new HecTime("01Jan2020", "0500"));
		control.setTimeInterval(60);
		project.saveControl();
		Run run = project.getRunManager().createRun("Run 1");
		run.setBasinName("Upper");
		run.setMetName("Met");
		run.setControlName("Jan");
		assertEquals(0, new Inflow(basin).linkTo(basin.getElement("Junction-1"), true));
		assertEquals(0, run.compute());
		return basin;
	}

	@AfterEach
	void closeProject() throws Exception {
		if (manager != null) {
			manager.setProject(null);
		}
		ModelRegistry.setModel(null);
		if (node != null) {
			node.removeNode();
		}
	}

	@Test
	void tablesShowTheComputedOutflow(@TempDir Path dir) throws Exception {
		Basin basin = computeRun(dir);

		// global summary: the outlet peaks at the last step with 10 * 5 - 5
		GlobalSummaryModel global = new GlobalSummaryModel(basin, List.of("Junction-1", "Outlet"));
		assertEquals(2, global.getRowCount());
		assertEquals("Outlet", global.getValueAt(1, 0));
		assertEquals("45.00", global.getValueAt(1, 1));
		assertEquals("01Jan2020, 05:00", global.getValueAt(1, 2));
		assertEquals("50.00", global.getValueAt(0, 1));
		// volume: trapezoids of 0 (the window start) and 5..45 over one-hour steps, in 1000 m3
		assertEquals(0.5 * (0 + 45 + 2 * (5 + 15 + 25 + 35)) * 3600 / 1000.0, global.getSummary(1).getVolume(), 1e-9);

		// time-series table: one row per step, the outflow the run computed
		BasinElement4 outlet = basin.getElement("Outlet");
		TimeSeriesTableModel series = new TimeSeriesTableModel(outlet);
		assertEquals(6, series.getRowCount());
		for (int period = 1; period <= 5; period++) {
			assertEquals(String.format(Locale.ENGLISH, "%.2f", outlet.getOutflow().getValue(period)),
					series.getValueAt(period, 2));
			assertEquals(String.format("%02d:00", period), series.getValueAt(period, 1));
		}
		assertEquals("25.00", series.getValueAt(3, 2));
	}

	@Test
	void globalSummarySheetFollowsANewCompute(@TempDir Path dir) throws Exception {
		computeRun(dir);
		Run run = ModelRegistry.getProject().getRunManager().getRun("Run 1");
		GlobalSummaryFrame sheet = new GlobalSummaryFrame(run, List.of("Outlet"));
		assertEquals("45.00", sheet.getTableModel().getValueAt(0, 1));

		// the diversion now takes 10: the sheet shows the new peak once the event queue ran its update
		diverter.setFlow(new HecDouble(10.0));
		assertEquals(0, run.compute());
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("40.00", sheet.getTableModel().getValueAt(0, 1));
	}

	@Test
	void elementGraphPlotsTheComputedOutflow(@TempDir Path dir) throws Exception {
		Basin basin = computeRun(dir);
		GraphPanel panel = new GraphPanel(new ResultsModel() {
			public String getProjectName() { return "Run 1"; }
			public ComponentType getProjectType() { return ComponentType.RUN; }
			public String getDescription() { return ""; }
			public String getHelpId() { return ""; }
			public String getIconName() { return ""; }
		}, ResultVariable.FLOW, "Upper", "Outlet", "Outflow");
		panel.refresh();

		List<ViewportLayout.Curve> curves = panel.getGraph().getPlotObjects();
		assertEquals(1, curves.size());
		TimeSeriesContainer plotted = curves.get(0).data._timeSeries;
		BasinElement4 outlet = basin.getElement("Outlet");
		for (int i = 0; i < plotted.numberValues; i++) {
			assertEquals(outlet.getOutflow().getValue(6 - plotted.numberValues + i), plotted.values[i], 1e-9);
		}
		assertEquals(45.0, plotted.values[plotted.numberValues - 1], 1e-9);
		// one hour between points
		assertEquals(60, plotted.times[1] - plotted.times[0]);
	}
}
