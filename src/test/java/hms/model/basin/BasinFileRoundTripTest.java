/*
 * Checks that basin files survive Basin.open and Basin.write: the element text of ELEMENTS must
 * come back exactly, and a second open and write must match the first save byte for byte. Other
 * tests cover the basin block's sediment settings, a diversion flag set in code, the notice sent
 * to listeners on save, and misspelt method names, which the reader logs as keywords not read and
 * leaves at their none or zero method. Tests that open files first register a project and its
 * stores with ModelRegistry and clear it in finally.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;
import hms.model.Project;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.sediment.ExponentHinderedSettling;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.SedimentKind;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A basin file with subbasins (canopy, surface, loss, transform, baseflow and erosion methods, a
 * kinematic wave subbasin's second plane), a reach with its route and channel loss, a reservoir, a
 * diversion and junctions, opened with Basin.open and saved with Basin.write: the saved file
 * holds every element's block as it was read, positions and descriptions included.
 */
class BasinFileRoundTripTest {

	/**
	 * Compared character for character with what write produces, so the key order, the five-space
	 * indent and number forms such as 10.00 and 100.0 must be the ones the writer emits; the
	 * closing empty string gives the text its final newline.
	 */
	private static final String ELEMENTS = String.join("\n",
			"Subbasin: S-1",
			"     Description: upper area",
			"     Canvas X: 100.0",
			"     Canvas Y: 200.0",
			"     Area: 10.00",
			"     Downstream: R-1",
			"     Canopy: Simple",
			"     Initial Canopy Storage Percent: 0",
			"     Canopy Storage Capacity: 2",
			"     Surface: Simple",
			"     Initial Surface Storage Percent: 0",
			"     Surface Storage Capacity: 5",
			"     LossRate: SCS",
			"     Percent Impervious Area: 5",
			"     Curve Number: 80",
			"     Transform: Clark",
			"     Time of Concentration: 3",
			"     Storage Coefficient: 2",
			"     Baseflow: Recession",
			"     Initial Discharge: 1.5",
			"     Recession Factor: 0.8",
			"     Ratio to Peak: 0.3",
			"     Erosion: MSDPM",
			"     Transposition Factor: 0.8",
			"     Relief Ratio: 120",
			"     Fire Factor Method: Pak and Lee",
			"     Burn Date: 15Aug2019",
			"     Percent Burn: 60",
			"     Erosion Flow Rate Threshold: 1.5",
			"     Rainfall Intensity: 20",
			"     Minimum Rainfall: 10",
			"     Sediment Concentration Exponent: 1.2",
			"     End Erosion:",
			"End:",
			"",
			"Subbasin: S-2",
			"     Canvas X: 120.0",
			"     Canvas Y: 220.0",
			"     Area: 4.00",
			"     Downstream: R-1",
			"     LossRate: Green and Ampt",
			"     Percent Impervious Area: 2",
			"     Moisture Deficit: 0.3",
			"     Wetting Front Suction: 100",
			"     Hydraulic Conductivity: 10",
			"     Transform: Kinematic Wave",
			"     Plane 1 Length: 300",
			"     Plane 1 Slope: 0.01",
			"     Plane 1 Roughness: 0.1",
			"     Plane 1 Percent Area: 60",
			"     Plane 2 Length: 200",
			"     Plane 2 Slope: 0.02",
			"     Plane 2 Roughness: 0.05",
			"     Plane 2 Percent Area: 40",
			"     Baseflow: Linear Reservoir",
			"     GW 1 Initial: 0.5",
			"     GW 1 Coefficient: 10",
			"     GW 1 Reservoirs: 2",
			"     LossRate2: Initial+Constant",
			"     Percent Impervious Area: 0",
			"     Initial Loss: 5",
			"     Constant Rate: 4",
			"End:",
			"",
			"Reach: R-1",
			"     Description: main channel",
			"     Canvas X: 300.0",
			"     Canvas Y: 400.0",
			"     From Canvas X: 150.0",
			"     From Canvas Y: 250.0",
			"     Downstream: Res-1",
			"     Route: Muskingum",
			"     Muskingum K: 1",
			"     Muskingum x: 0.2",
			"     Muskingum Steps: 1",
			"     Channel Loss: None",
			"End:",
			"",
			"Reservoir: Res-1",
			"     Canvas X: 500.0",
			"     Canvas Y: 600.0",
			"     Downstream: D-1",
			"     Route: Modified Puls",
			"End:",
			"",
			"Diversion: D-1",
			"     Canvas X: 700.0",
			"     Canvas Y: 800.0",
			"     Downstream: Outlet",
			"     Divert To: Other",
			"     Diverter: Inflow-Diversion Table",
			"     Inflow Diversion Table Name: Split",
			"     End Diverter:",
			"End:",
			"",
			"Junction: Other",
			"     Canvas X: 900.0",
			"     Canvas Y: 1000.0",
			"End:",
			"",
			"Junction: Outlet",
			"     Canvas X: 1100.0",
			"     Canvas Y: 1200.0",
			"End:",
			"");

	@Test
	void savedFileKeepsEveryBlock(@TempDir Path dir) throws Exception {
		// The project and its stores are registered before the file is opened, and the table named
		// Split that D-1 uses is created in them.
		Project project = new Project("Rt", "", dir.toString());
		ModelRegistry.initializeProject(project, "Rt", new HashMap<>());
		try {
			ModelRegistry.initializeStores("Rt", new HashMap<>());
			TableData split = ModelRegistry.getPairedDataManager().createTable("Split", PairedDataType.INFLOW_DIVERSION_TABLE);
			split.setValues(new HecDoubleArray(new double[] {0, 100}), new HecDoubleArray(new double[] {0, 50}));
			Path file = dir.resolve("rt.basin");
			// The basin block is put in front of ELEMENTS here, and the check below starts at
			// Subbasin: S-1, so the block is left out of that comparison.
			Files.writeString(file, "Basin: Rt\n     Description: round trip\nEnd:\n\n" + ELEMENTS);

			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			Path saved = dir.resolve("saved.basin");
			// 0 is the success return of write.
			assertEquals(0, basin.write(saved.toString()));
			String text = Files.readString(saved);
			// strip removes the trailing blank lines and one newline is put back to match the
			// final newline of ELEMENTS.
			assertEquals(ELEMENTS, text.substring(text.indexOf("Subbasin: S-1")).strip() + "\n");

			// A second round trip from the saved file must give the same text, basin block
			// included.
			Basin again = Basin.open(saved.toString(), dir.toString(), null, false, false);
			Path resaved = dir.resolve("resaved.basin");
			again.write(resaved.toString());
			assertEquals(text, Files.readString(resaved));
		} finally {
			// Cleared in finally so the registered project does not remain for later tests even
			// when an assertion fails.
			ModelRegistry.clearProject(project);
		}
	}

	/** Saving clears the changed flag and tells the listeners, so the window stops showing it unsaved. */
	@Test
	void savingTellsTheListenersTheBasinIsSaved(@TempDir Path dir) {
		// A basin built directly, with no project or registry.
		Basin basin = new Basin("b", "", "b.basin");
		// Marked changed so that the save has a flag to clear.
		basin.setModified(true);
		List<Boolean> heard = new ArrayList<>();
		// The listener is never stored; it hears the save only because it was constructed with the
		// basin.
		new BasinListener(basin) {
			@Override
			public void onDirtyChanged(boolean dirty) {
				heard.add(dirty);
			}
		};
		assertEquals(0, basin.write(dir.resolve("b.basin").toString()));
		// Exactly one notice, false: the listener was made after setModified(true), so it heard
		// only the save.
		assertEquals(List.of(false), heard);
	}

	@Test
	void basinBlockSedimentSettingsAreSavedAsRead(@TempDir Path dir) throws Exception {
		Project project = new Project("Rt", "", dir.toString());
		ModelRegistry.initializeProject(project, "Rt", new HashMap<>());
		try {
			ModelRegistry.initializeStores("Rt", new HashMap<>());
			// Ends with an empty string so the joined block ends in a newline; the exponent is
			// written with three decimals, as the writer formats it.
			String settings = String.join("\n", "     Enable Cohesive Option: Yes", "     Fall Velocity Method: Van Rijn",
					"     Hindered Settling Velocity: Richardson-Zaki", "     Exponent: 4.650", "     End Settling Velocity:",
					"     Sediment Transport Potential: Engelund-Hansen", "     Cohesive Transport Potential: Krone and Partheniades",
					"     Cohesive Shear Threshold: 0.5", "     Cohesive Mass Erosion Threshold: 2.0", "     Cohesive Erosion Rate: 1.0E-4",
					"     Cohesive Mass Erosion Rate: 0.002", "     End Cohesive Transport:", "");
			Path file = dir.resolve("rt.basin");
			Files.writeString(file, "Basin: Rt\n     Enable Sediment Routing: Yes\n" + settings + "End:\n");
			Path saved = dir.resolve("saved.basin");
			assertEquals(0, Basin.open(file.toString(), dir.toString(), null, false, false).write(saved.toString()));
			String text = Files.readString(saved);
			// contains checks that the whole block was saved in one piece, in this order and
			// format.
			assertTrue(text.contains(settings), text);

			Basin again = Basin.open(saved.toString(), dir.toString(), null, false, false);
			SedimentSettings read = again.getModelSettings().getSedimentSettings();
			assertEquals(FallVelocityMethod.VAN_RIJN, read.getFallVelocityMethod());
			// The 4.650 of the file is read back as the number 4.65.
			assertEquals(4.65, ((ExponentHinderedSettling) read.getHinderedSettling()).getExponent().doubleValue());
			assertEquals(SedimentKind.ENGELUND_HANSEN, read.getSedimentTransport().getKind());
			assertEquals(SedimentKind.KRONE_PARTHENAIDES, read.getCohesiveTransport().getKind());
			Path resaved = dir.resolve("resaved.basin");
			again.write(resaved.toString());
			// A save of the reopened basin gives the same text again.
			assertEquals(text, Files.readString(resaved));
		} finally {
			ModelRegistry.clearProject(project);
		}
	}

	/** A specified diversion set to allow missing gage data keeps the setting through a save and reload. */
	@Test
	void specifiedDiversionKeepsAllowMissingData(@TempDir Path dir) throws Exception {
		Project project = new Project("Rt", "", dir.toString());
		ModelRegistry.initializeProject(project, "Rt", new HashMap<>());
		try {
			ModelRegistry.initializeStores("Rt", new HashMap<>());
			Path file = dir.resolve("rt.basin");
			// A specified diverter with a gage and no Allow Missing Data line.
			Files.writeString(file, String.join("\n", "Basin: Rt", "End:", "", "Diversion: D-1", "     Diverter: Specified",
					"     Flow Gage: G-1", "     End Diverter:", "End:", ""));
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			((Diversion) basin.getElement("D-1")).setSpecifiedFlag(true);
			Path saved = dir.resolve("saved.basin");
			assertEquals(0, basin.write(saved.toString()));

			Path resaved = dir.resolve("resaved.basin");
			// Reopened and saved again, so the line checked below must be read back as well as
			// written.
			Basin.open(saved.toString(), dir.toString(), null, false, false).write(resaved.toString());
			String text = Files.readString(resaved);
			// The setting is written on the line right after the gage.
			assertTrue(text.contains("     Flow Gage: G-1\n     Allow Missing Data: Yes\n"), text);
		} finally {
			ModelRegistry.clearProject(project);
		}
	}

	@Test
	void misspeltSedimentTransportMethodIsLeftUnread(@TempDir Path dir) throws Exception {
		Project project = new Project("Rt", "", dir.toString());
		ModelRegistry.initializeProject(project, "Rt", new HashMap<>());
		try {
			ModelRegistry.initializeStores("Rt", new HashMap<>());
			Path file = dir.resolve("rt.basin");
			// Misspellings at the basin block and in R-1's two methods, with a correct Yang in R-2
			// after them.
			Files.writeString(file, String.join("\n", "Basin: Rt", "     Sediment Transport Potential: Yanq", "End:", "",
					"Reach: R-1", "     Route Sediment: Yes", "     Sediment Transport Potential: Engelund-Hanson",
					"     Cohesive Transport Potential: Krone", "End:", "", "Reach: R-2", "     Route Sediment: Yes",
					"     Sediment Transport Potential: Yang", "End:", ""));
			// the basin opens (the reader notes the names as keywords not read) and reads on
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			// R-1's transport stays at NONE rather than a near match.
			assertEquals(SedimentKind.NONE,
					((Reach) basin.getElement("R-1")).getSedimentTransport().getKind());
			// R-2 is read normally after R-1's bad names, so reading goes on past them.
			assertEquals(SedimentKind.YANG,
					((Reach) basin.getElement("R-2")).getSedimentTransport().getKind());
		} finally {
			ModelRegistry.clearProject(project);
		}
	}

	@Test
	void misspeltMethodNamesOpenAndAreLeftUnread(@TempDir Path dir) throws Exception {
		// Collects the third parameter of every log record whose message contains keyword not
		// read; String.valueOf keeps a record with a null message from failing the check.
		List<String> notRead = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				if (String.valueOf(record.getMessage()).contains("keyword not read")) {
					notRead.add(String.valueOf(record.getParameters()[2]));
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// Added to the root logger so records from any logger reach it; it is removed in finally.
		Logger.getLogger("").addHandler(handler);
		Project project = new Project("Rt", "", dir.toString());
		ModelRegistry.initializeProject(project, "Rt", new HashMap<>());
		try {
			ModelRegistry.initializeStores("Rt", new HashMap<>());
			Path file = dir.resolve("rt.basin");
			// One misspelt method name per element kind, plus one in the basin block and a source
			// flow method.
			Files.writeString(file, String.join("\n", "Basin: Rt", "     Sediment Grade Scale: Wentwerth", "End:", "",
					"Subbasin: S-1", "     Area: 1", "     Canopy: Simpel", "     Surface: Simpel", "     LossRate: SSC",
					"     Transform: Clerk", "     Baseflow: Recesion", "     Water Quality: Nonee", "End:", "",
					"Reach: R-1", "     Route: Muskingam", "     Channel Loss: Constnat", "End:", "",
					"Reservoir: Res-1", "     Route: Modified Pulse", "     Water Quality: NMS", "End:", "",
					"Diversion: D-1", "     Diverter: Constnat", "     Sediment Method: Zeero", "End:", "",
					"Source: So-1", "     Flow Method: Gauge Flow", "End:", ""));
			// the basin opens; each misspelt name is noted as a keyword not read, its method left as with none
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			// The names come in file order, each with spaces removed from its key and its value as
			// written.
			assertEquals(List.of("SedimentGradeScale: Wentwerth", "Canopy: Simpel", "Surface: Simpel", "LossRate: SSC",
					"Transform: Clerk", "Baseflow: Recesion", "WaterQuality: Nonee", "Route: Muskingam",
					"ChannelLoss: Constnat", "Route: Modified Pulse", "WaterQuality: NMS", "Diverter: Constnat", "SedimentMethod: Zeero", "FlowMethod: Gauge Flow"), notRead);
			Subbasin2 sub = (Subbasin2) basin.getElement("S-1");
			// The misspelt loss and transform are left as none, and the source's flow method as
			// zero flow.
			assertEquals(LossMethodType.LOSS_RATE_NONE, sub.getLossRateMethod());
			assertEquals(TransformMethod.TRANSFORM_NONE, sub.getTransformMethod());
			assertEquals(SourceInflowMethod.ZERO_FLOW, ((Source) basin.getElement("So-1")).getInflowMethod());
		} finally {
			Logger.getLogger("").removeHandler(handler);
			ModelRegistry.clearProject(project);
		}
	}
}
