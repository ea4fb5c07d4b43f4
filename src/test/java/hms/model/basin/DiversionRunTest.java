package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hms.Dimension2;
import hms.ParamRange;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.diverter.WeirParameter;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ControlHandle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A lateral weir diversion read from a basin file and computed in a run: a subbasin with no rain
 * gives its 10 M3/S initial baseflow (recession factor 1) from the window's first time on. The
 * channel's rating carries 10 M3/S per M of stage; the weir (C 1.7, crest 0.5 M, 10 M long)
 * spills C L (h - 0.5)^1.5 at the stage h where channel flow and spill make up the inflow. The
 * spill goes to the divert-to junction, the channel flow downstream. A diversion's maximum volume
 * holds what its steps divert.
 */
class DiversionRunTest {

	private static final String BASIN_FILE = String.join(System.lineSeparator(),
			"Basin: Upper",
			"End:",
			"",
			"Subbasin: S-1",
			"     Area: 1",
			"     Downstream: Diversion-1",
			"     Baseflow: Recession",
			"     Initial Discharge: 10",
			"     Recession Factor: 1",
			"     Threshold Flow: 0",
			"End:",
			"",
			"Diversion: Diversion-1",
			"     Downstream: Outlet",
			"     Divert To: Target",
			"     Diverter: Lateral Weir",
			"     Weir Coefficient: 1.7",
			"     Weir Elevation: 0.5",
			"     Weir Length: 10",
			"     Diverter Rating Table Name: Rating",
			"     End Diverter:",
			"End:",
			"",
			"Junction: Outlet",
			"End:",
			"",
			"Junction: Target",
			"End:",
			"");

	@Test
	void divertedFlowReachesTheDivertToElementFromTheWindowStart(@TempDir Path dir) throws Exception {
		compute(dir, BASIN_FILE, 2, basin -> {
			// 10 h + 17 (h - 0.5)^1.5 = 10, by bisection
			double low = 0.5;
			double high = 1.0;
			for (int i = 0; i < 60; i++) {
				double h = (low + high) / 2.0;
				if (10.0 * h + 17.0 * Math.pow(h - 0.5, 1.5) > 10.0) {
					high = h;
				} else {
					low = h;
				}
			}
			for (int period = 0; period <= 5; period++) {
				assertEquals(10.0 * low, basin.getElement("Outlet").getOutflow().getValue(period), 1e-3, "period " + period);
				assertEquals(10.0 - 10.0 * low, basin.getElement("Target").getOutflow().getValue(period), 1e-3, "period " + period);
			}
		});
	}

	/**
	 * A tailwater rating of 0.4 M + 0.1 M per M3/S diverted drowns the weir (Villemonte): the spill
	 * Q = 10 - 10 h equals 17 (h - 0.5)^1.5 (1 - ((0.4 + 0.1 Q - 0.5) / (h - 0.5))^1.5)^0.385.
	 */
	@Test
	void tailwaterAtTheDivertedFlowSubmergesTheWeir(@TempDir Path dir) throws Exception {
		compute(dir, BASIN_FILE.replace("Table Name: Rating", "Table Name: Rating\n     Tailwater Rating Table Name: Tail"), 2, basin -> {
			double low = 0.5;
			double high = 1.0;
			for (int i = 0; i < 60; i++) {
				double h = (low + high) / 2.0;
				double q = 10.0 - 10.0 * h;
				if (q > 17.0 * Math.pow(h - 0.5, 1.5) * Math.pow(1.0 - Math.pow((q / 10.0 - 0.1) / (h - 0.5), 1.5), 0.385)) {
					low = h;
				} else {
					high = h;
				}
			}
			assertEquals(10.0 - 10.0 * low, basin.getElement("Target").getOutflow().getValue(3), 1e-3);
		});
	}

	/** A constant 10 CFS diversion held to a maximum volume of 1 AC-FT (43,560 FT3): 36,000 FT3 in the first hour, the rest in the second. */
	@Test
	void maximumVolumeInEnglishUnitsIsInAcreFeet(@TempDir Path dir) throws Exception {
		compute(dir, BASIN_FILE.replace("Basin: Upper", "Basin: Upper\n     Unit System: 1").replace(String.join(System.lineSeparator(),
				"     Diverter: Lateral Weir", "     Weir Coefficient: 1.7", "     Weir Elevation: 0.5", "     Weir Length: 10",
				"     Diverter Rating Table Name: Rating"), "     Diverter: Constant\n     Maximum Diversion Volume: 1\n     Constant Flow: 10"),
				1, basin -> {
					assertEquals(10.0, basin.getElement("Target").getOutflow().getValue(1), 1e-9);
					assertEquals(7560.0 / 3600.0, basin.getElement("Target").getOutflow().getValue(2), 1e-9);
					assertEquals(0.0, basin.getElement("Target").getOutflow().getValue(3), 1e-9);
				});
	}

	/** A constant 3 M3/S diversion with no downstream element still sends its 3 of the 10 to the divert-to junction. */
	@Test
	void divertToTargetTakesTheFlowWithNoDownstreamElement(@TempDir Path dir) throws Exception {
		compute(dir, BASIN_FILE.replace("     Downstream: Outlet" + System.lineSeparator() + "     Divert To", "     Divert To").replace(String.join(System.lineSeparator(),
				"     Diverter: Lateral Weir", "     Weir Coefficient: 1.7", "     Weir Elevation: 0.5", "     Weir Length: 10",
				"     Diverter Rating Table Name: Rating"), "     Diverter: Constant\n     Constant Flow: 3"),
				2, basin -> assertEquals(3.0, basin.getElement("Target").getOutflow().getValue(3), 1e-9));
	}

	/** A rating of one point has no line to extrapolate along: the lookup gives the undefined value. */
	@Test
	void ratingOfOnePointExtrapolatesToUndefined(@TempDir Path dir) throws Exception {
		compute(dir, BASIN_FILE, 2, basin -> {
			TableData one = ModelRegistry.getPairedDataManager().createTable("One", PairedDataType.STAGE_FLOW_TABLE);
			one.setValues(new HecDoubleArray(new double[] {1}), new HecDoubleArray(new double[] {10}));
			RatingTableHolder rating = new RatingTableHolder(basin.getElement("Diversion-1"));
			rating.setRatingTableName("One");
			assertEquals(-Float.MAX_VALUE, rating.interpolateY(2, true));
		});
	}

	/** A weir coefficient of 3.0 FT^0.5/S is 3.0 sqrt(0.3048) = 1.656 M^0.5/S, and back. */
	@Test
	void weirCoefficientConvertsBetweenEnglishAndMetric() {
		ParamRange english = new ParamRange(WeirParameter.WEIR_COEFFICIENT, 0, 100, 4, Dimension2.OTHER_DIMENSION, "M^0.5/S", "FT^0.5/S");
		english.setUnitSystem(1);
		english.setValue(3.0);
		assertEquals(3.0 * Math.sqrt(0.3048), english.convertTo(2).value(), 1e-4);
		ParamRange metric = new ParamRange(WeirParameter.WEIR_COEFFICIENT, 0, 100, 4, Dimension2.OTHER_DIMENSION, "M^0.5/S", "FT^0.5/S");
		metric.setValue(1.656);
		assertEquals(1.656 / Math.sqrt(0.3048), metric.convertTo(1).value(), 1e-4);
	}

	/** Computes the run of the basin file (in the unit system) over five hours and checks its basin. */
	private static void compute(Path dir, String basinFile, int unitSystem, Consumer<Basin> check) throws Exception {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProjectManager manager = null;
		try {
			ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
			manager = new ProjectManager(node);
			Project project = manager.createProject("Alpha", dir.toString(), "");
			BasinModel model = project.createNewBasin("Upper", "", false);
			Files.writeString(dir.resolve("Upper.basin"), basinFile);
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
			TableData rating = ModelRegistry.getPairedDataManager().createTable("Rating", PairedDataType.STAGE_FLOW_TABLE);
			rating.setValues(new HecDoubleArray(new double[] {0, 1, 2, 10}), new HecDoubleArray(new double[] {0, 10, 20, 100}));
			rating.setUnits("M", "M3/S", false);
			TableData tail = ModelRegistry.getPairedDataManager().createTable("Tail", PairedDataType.STAGE_FLOW_TABLE);
			tail.setValues(new HecDoubleArray(new double[] {0.4, 1.4, 10.4}), new HecDoubleArray(new double[] {0, 10, 100}));
			tail.setUnits("M", "M3/S", false);
			Basin basin = model.acquire();
			basin.setUnitSystem(unitSystem);

			assertEquals(0, run.compute());
			check.accept(basin);
			model.release();
		} finally {
			if (manager != null) {
				manager.setProject(null);
			}
			ModelRegistry.setModel(null);
			node.removeNode();
		}
	}
}
