package hms.gui.reservoir.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.ErrorLog;
import hms.gui.combo.AverageOrSpecifiedComboBox;
import hms.gui.combo.GageComboBox;
import hms.gui.combo.GageField;
import hms.gui.combo.MethodComboBox;
import hms.gui.combo.TableEditor;
import hms.gui.widget.NumberField;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reach;
import hms.model.basin.Reservoir;
import hms.model.basin.SubbasinElement;
import hms.model.basin.sediment.ModelVersion;
import hms.model.compute.RunOutputStore;
import hms.model.compute.SimulationCompute;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.frequency.PrecipComputation;
import hms.model.project.Project2;
import hms.util.PropertyEntry;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opentest4j.AssertionFailedError;

/**
 * The reservoir sediment editor (SedimentMethodEditor, as the element editor's sediment tab makes
 * it for the reservoir's method) sets the method a run computes: a value applied in it is saved
 * with the basin file and changes the load the reservoir traps.
 */
class ReservoirSedimentEditorRunTest {

	private static final String BASIN = String.join(System.lineSeparator(),
			"Basin: B", "End:", "",
			"Subbasin: S-1", "     Area: 10", "     Downstream: R-1",
			"     LossRate: Initial+Constant", "     Initial Loss: 0", "     Constant Rate: 4",
			"     Percent Impervious Area: 0",
			"     Erosion: Modified USLE", "     Erodibility: 0.03", "     Slope: 1.2", "     Cover: 0.2",
			"     Erosion Control: 0.5", "     Gradation Curve Name: Soil", "     End Erosion:", "End:", "",
			"Reach: R-1", "     Downstream: Pond", "     Route: Kinematic Wave", "     Length: 5000",
			"     Slope: 0.001", "     Mannings n: 0.035", "     Width: 20", "     Side Slope: 0",
			"     Route Sediment: Yes", "     Sediment Transport Potential: Engelund-Hansen",
			"     Sediment Route Method: None", "     Water Temperature: 15", "End:", "",
			"Reservoir: Pond", "     Downstream: Outlet", "     Route: Modified Puls",
			"     Storage-Outflow Table: Pond SO", "     Elevation-Storage Table: Pond ES", "%s", "End:", "",
			"Junction: Outlet", "End:", "");

	/** What the test does to the reservoir of the opened basin before it is saved. */
	private interface Edit {
		void apply(Reservoir pond);
	}

	/** The value field of the editor's row'th row (label, field, spacer) set to text and applied. */
	private static void setRow(SedimentMethodEditor editor, int row, String text) {
		Component field = editor.getInputComponents()[3 * row + 1];
		((NumberField) field).setText(text);
		editor.apply();
	}

	/**
	 * The share of the load entering the pond that it keeps after the edit, with the basin saved
	 * and read back before the run.
	 */
	private static double trappedShare(Path dir, String method, Edit edit) throws Exception {
		return trappedShare(dir, method, edit, released -> { });
	}

	/** The load the pond released over the run, per grade. */
	private interface Released {
		void check(double[] released);
	}

	private static double trappedShare(Path dir, String method, Edit edit, Released check) throws Exception {
		Files.createDirectories(dir);
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
		Project project = new Project("P", "", dir.toString());
		ModelRegistry.initializeProject(project, "P", new HashMap<>());
		try {
			ModelRegistry.initializeStores("P", new HashMap<>());
			TableData soil = ModelRegistry.getPairedDataManager().createTable("Soil", PairedDataType.DIAMETER_PERCENT_TABLE);
			soil.setValues(new HecDoubleArray(new double[] {0.001, 0.0625, 2.0, 10.0}),
					new HecDoubleArray(new double[] {10.0, 40.0, 90.0, 100.0}));
			table("Pond ES", PairedDataType.ELEVATION_STORAGE_TABLE, new double[] {100, 10000}, new double[] {0, 1000});
			table("Pond SO", PairedDataType.STORAGE_OUTFLOW_TABLE, new double[] {0, 36, 72, 360},
					new double[] {0, 10, 20, 100});
			Path file = dir.resolve("s.basin");
			Files.writeString(file, BASIN.formatted(method));
			Basin edited = Basin.open(file.toString(), dir.toString(), null, false, false);
			enableSediment(edited);
			edit.apply((Reservoir) edited.getElement("Pond"));
			assertEquals(0, edited.write(file.toString()));
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			enableSediment(basin);
			Reach reach = (Reach) basin.getElement("R-1");
			Reservoir pond = (Reservoir) basin.getElement("Pond");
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
				precipitation.getOutput().setValue(i, i >= 3 && i <= 5 ? 20.0 : 0.0);
			}
			assertEquals(0, new SimulationCompute(basin, met, new Project2(start, end, 60),
					new RunOutputStore(dir.resolve("run.dss").toString())).compute());
			double in = 0.0;
			double out = 0.0;
			double[] released = new double[4];
			for (int i = 1; i <= 24; i++) {
				for (int g = 0; g < 4; g++) {
					in += reach.getSedimentLoad().getGrades().get(g).getValue(i);
					released[g] += pond.getSedimentLoad().getGrades().get(g).getValue(i);
					out += pond.getSedimentLoad().getGrades().get(g).getValue(i);
				}
			}
			check.check(released);
			assertTrue(in > 0.0, "no load into the pond");
			return 1.0 - out / in;
		} finally {
			ModelRegistry.clearProject(project);
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}

	/** A gage of the type recording the value each hour of the run. */
	private static void gage(String name, GageType type, String units, String kind, double value) {
		DataGage gage = ModelRegistry.getGageManager().addGage(name, "", type);
		gage.setIntervalValue(60, false);
		TimeSeriesContainer series = new TimeSeriesContainer();
		series.values = new double[25];
		Arrays.fill(series.values, value);
		series.numberValues = series.values.length;
		series.startTime = new HecTime("01Jan2020", "0000").value();
		series.interval = 60;
		series.units = units;
		series.type = kind;
		gage.getSeriesFor(gage.getDataSource().getActiveVariant()).write(series);
	}

	private static void enableSediment(Basin basin) {
		basin.getModelSettings().getSedimentSettings().readProperties(
				new ArrayList<>(List.of(new PropertyEntry("EnableSedimentRouting", "Yes"))));
		basin.getModelSettings().getSedimentSettings().setGradeScale(ModelVersion.SIMPLE_4);
	}

	private static void table(String name, PairedDataType type, double[] x, double[] y) {
		TableData table = ModelRegistry.getPairedDataManager().createTable(name, type);
		table.setValues(new HecDoubleArray(x), new HecDoubleArray(y));
		table.setUnits(type == PairedDataType.ELEVATION_STORAGE_TABLE ? "M" : "THOU M3",
				type == PairedDataType.ELEVATION_STORAGE_TABLE ? "THOU M3" : "M3/S", false);
	}

	@Test
	void bruneInflowEditorSetsTheCapacityInflowRatio(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		String brune = String.join(System.lineSeparator(), "     Sediment Method: Brune Variable Trap",
				"     Elevation At Capacity: 5050", "     Annual Inflow Volume: 10000", "     Constant A: 100",
				"     Constant B: 6");
		// rows: inflow method, annual inflow volume, capacity elevation, constant A, constant B
		double smaller = trappedShare(dir.resolve("a"), brune, pond -> {
			SedimentMethodEditor editor = SedimentMethodEditor.create(pond);
			assertInstanceOf(InflowPanel.class, editor);
			setRow(editor, 1, "1000");
			editor.dispose();
		});
		// C / I = 500 / 1000 = 0.5
		assertEquals(1.0 - 2.0 * Math.exp(-6.0 * Math.pow(0.5, 0.35)), smaller, 1e-9);
		assertTrue(smaller > trappedShare(dir.resolve("b"), brune, pond -> { }));
	}

	@Test
	void chenTemperatureEditorChangesTheSettling(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		String chen = "     Sediment Method: Chen Variable Trap";
		// rows: temperature method, then the gage (specified) or the average temperature
		double warm = trappedShare(dir.resolve("a"), chen, pond -> {
			gage("Water", GageType.TEMPERATURE_GAGE, "DEG C", "INST-VAL", 30.0);
			SedimentMethodEditor editor = SedimentMethodEditor.create(pond);
			assertInstanceOf(TemperaturePanel.class, editor);
			((AverageOrSpecifiedComboBox) editor.getInputComponents()[1]).setSpecified(true);
			((GageComboBox) editor.getInputComponents()[4]).setSelectedName("Water");
			editor.apply();
			editor.dispose();
		});
		double average = trappedShare(dir.resolve("b"), chen, pond -> {
			SedimentMethodEditor editor = SedimentMethodEditor.create(pond);
			setRow(editor, 1, "30");
			editor.dispose();
		});
		double cold = trappedShare(dir.resolve("c"), chen, pond -> {
			SedimentMethodEditor editor = SedimentMethodEditor.create(pond);
			setRow(editor, 1, "1");
			editor.dispose();
		});
		assertEquals(average, warm, 1e-9);
		// warmer water is less viscous: grains settle faster and more of them stay in the pool
		assertTrue(warm > cold && cold > 0.0 && warm < 1.0, warm + " then " + cold);
	}

	/**
	 * Chen's method set in the editor to a gage's temperature with no gage chosen stops the run with
	 * ERROR 44600 naming the pond, and a gage the basin file names that is not in the project with
	 * ERROR 44601 naming the gage (001's checks), not with no message.
	 */
	@Test
	void chenTemperatureGageNotChosenOrNotInTheProjectStopsTheRun(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		String chen = "     Sediment Method: Chen Variable Trap";
		List<String> none = ErrorLog.during(() -> assertThrows(AssertionFailedError.class, () -> trappedShare(dir.resolve("a"), chen, pond -> {
			SedimentMethodEditor editor = SedimentMethodEditor.create(pond);
			((AverageOrSpecifiedComboBox) editor.getInputComponents()[1]).setSpecified(true);
			editor.apply();
			editor.dispose();
		})));
		List<String> unknown = ErrorLog.during(() -> assertThrows(AssertionFailedError.class, () -> trappedShare(dir.resolve("b"),
				chen + System.lineSeparator() + "     Water Temperature Gage: Nowhere", pond -> { })));
		assertTrue(none.contains("ERROR 44600: Pond"), none.toString());
		assertTrue(unknown.contains("ERROR 44601: Nowhere"), unknown.toString());
	}

	@Test
	void efficiencyEditorSetsTheShareTrapped(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		// rows: clay, silt, sand, gravel efficiency (percent)
		double share = trappedShare(dir, "     Sediment Method: Efficiency Trap", pond -> {
			SedimentMethodEditor editor = SedimentMethodEditor.create(pond);
			assertInstanceOf(SedimentEfficiencyPanel.class, editor);
			for (int row = 0; row < 4; row++) {
				setRow(editor, row, "40");
			}
			// the dynamic capacity row follows: its choice applies at once
			((MethodComboBox) editor.getInputComponents()[13]).setSelectedItem(
					MethodComboBox.ENABLED);
			editor.dispose();
		});
		assertEquals(0.4, share, 1e-9);
		assertTrue(Files.readString(dir.resolve("s.basin")).contains("Update Reservoir Capacity: Yes"));
	}

	@Test
	void gageEditorNamesTheReleaseGageAndCurve(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		double[] split = new double[4];
		double share = trappedShare(dir, "     Sediment Method: Specified Release", pond -> {
			gage("Load", GageType.SEDIMENT_LOAD, "TONNES", "PER-CUM", 0.001);
			// a fine curve: a quarter clay (0.002 to 0.004 mm), the rest silt
			ModelRegistry.getPairedDataManager().createTable("Fine", PairedDataType.DIAMETER_PERCENT_TABLE)
					.setValues(new HecDoubleArray(new double[] {0.002, 0.004, 0.0625}),
							new HecDoubleArray(new double[] {0, 25, 100}));
			SedimentMethodEditor editor = SedimentMethodEditor.create(pond);
			assertInstanceOf(GageSedimentEditor.class, editor);
			Component[] rows = editor.getComponents();
			((GageField) rows[1]).setValue("Load");
			((TableEditor) rows[4]).setValue("Fine");
			editor.apply();
			editor.dispose();
		}, released -> {
			double total = 0.0;
			for (int g = 0; g < 4; g++) {
				total += released[g];
			}
			for (int g = 0; g < 4; g++) {
				split[g] = released[g] / total;
			}
			// the recorded load leaves the pond, 0.001 tonnes an hour
			assertEquals(0.024, total, 1e-9);
		});
		assertTrue(share > 0.0 && share < 1.0, "share " + share);
		// split by the curve named in the editor
		assertEquals(0.25, split[0], 1e-9);
		assertEquals(0.75, split[1], 1e-9);
	}
}
