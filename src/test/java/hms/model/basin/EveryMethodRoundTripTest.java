package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;
import hms.model.Project;
import hms.model.basin.reservoir.SedimentMethodType;
import hms.model.basin.sediment.AuxiliaryElement;
import hms.model.basin.sediment.ClearWaterMethod;
import hms.model.basin.sediment.ExponentHinderedSettling;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.SedimentKind;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A basin file with every element kind and every method the element editor offers
 * (every-method.basin: each loss, transform, baseflow, canopy and surface method, each reach route
 * and channel loss, each diversion, reservoir route and source method, a junction and a sink):
 * opened, saved and reopened, no keyword is left unread, each element's saved block keeps every
 * keyword of the file's block, and saving the reopened basin gives the same text.
 */
class EveryMethodRoundTripTest {

	@Test
	void everyMethodSavedAndReopenedUnchanged(@TempDir Path dir) throws Exception {
		List<String> notRead = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				if (String.valueOf(record.getMessage()).contains("keyword not read")) {
					notRead.add(((BasinElement4) record.getParameters()[1]).getName() + ": " + record.getParameters()[2]);
				}
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		Logger.getLogger("").addHandler(handler);
		Project project = new Project("Rt", "", dir.toString());
		ModelRegistry.initializeProject(project, "Rt", new HashMap<>());
		try {
			ModelRegistry.initializeStores("Rt", new HashMap<>());
			ModelRegistry.getPairedDataManager().createTable("XS", PairedDataType.DISTANCE_ELEVATION_TABLE).setValues(
					new HecDoubleArray(new double[] {0, 0.5, 1, 1, 101, 101, 101.5, 102}),
					new HecDoubleArray(new double[] {50, 50, 50, 0, 0, 50, 50, 50}));
			Path file = dir.resolve("every.basin");
			Files.copy(getClass().getResourceAsStream("every-method.basin"), file);

			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			Path saved = dir.resolve("saved.basin");
			assertEquals(0, basin.write(saved.toString()));
			Basin again = Basin.open(saved.toString(), dir.toString(), null, false, false);
			Path resaved = dir.resolve("resaved.basin");
			assertEquals(0, again.write(resaved.toString()));

			assertEquals(List.of(), notRead);
			Map<String, List<String>> read = keywords(Files.readString(file));
			Map<String, List<String>> written = keywords(Files.readString(saved));
			assertEquals(read.keySet(), written.keySet());
			read.forEach((block, keys) -> assertTrue(written.get(block).containsAll(keys),
					block + " lost " + keys.stream().filter(k -> !written.get(block).contains(k)).toList()));
			assertEquals(elements(Files.readString(saved)), elements(Files.readString(resaved)));
		} finally {
			Logger.getLogger("").removeHandler(handler);
			ModelRegistry.clearProject(project);
		}
	}

	/**
	 * The sediment settings the element editors set and the basin file used to lose: a reservoir's
	 * sediment yes/no, fall velocity and hindered settling (its sediment tab), a reach's
	 * Krone-Partheniades transport potential and bed gradation curve (its sediment tab).
	 */
	@Test
	void sedimentSettingsSavedAndReopened(@TempDir Path dir) throws Exception {
		Project project = new Project("Sed", "", dir.toString());
		ModelRegistry.initializeProject(project, "Sed", new HashMap<>());
		try {
			ModelRegistry.initializeStores("Sed", new HashMap<>());
			Path file = dir.resolve("sed.basin");
			Files.writeString(file, String.join(System.lineSeparator(), "Basin: Sed",
					"     Enable Sediment Routing: Yes", "     Sediment Grade Scale: SIMPLE_4",
					"     End Sediment Grade Scale:", "End:", "", "Reach: R", "     Downstream: Pond",
					"     Route: Lag", "     Lag: 10", "     Route Sediment: Yes", "End:", "", "Reservoir: Pond",
					"     Downstream: J", "     Route: Modified Puls", "     Storage-Outflow Table: SO", "End:", "",
					"Junction: J", "End:", ""));
			Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
			Reservoir pond = basin.getElement("Pond");
			pond.setSedimentEnabled(true);
			pond.setSedimentMethod(SedimentMethodType.BRUNE_VARIABLE_TRAP);
			AuxiliaryElement settling = pond.getAuxiliaryElement();
			settling.setRecord(FallVelocityMethod.VAN_RIJN);
			settling.setHinderedSettlingType(ClearWaterMethod.RICHARDSON_ZAKI);
			((ExponentHinderedSettling) settling.getHinderedSettling()).setExponent("4.5");
			Reach reach = basin.getElement("R");
			reach.getSedimentProperties().setSedimentTransportType(SedimentKind.KRONE_PARTHENAIDES);
			reach.getSedimentModel().getErosionParameters().setTableName("Bed");
			Path saved = dir.resolve("saved.basin");
			assertEquals(0, basin.write(saved.toString()));

			Basin again = Basin.open(saved.toString(), dir.toString(), null, false, false);
			pond = again.getElement("Pond");
			assertTrue(pond.isSedimentEnabled());
			assertEquals(SedimentMethodType.BRUNE_VARIABLE_TRAP, pond.getSediment().getMethod());
			settling = pond.getAuxiliaryElement();
			assertEquals(FallVelocityMethod.VAN_RIJN, settling.getFallVelocity());
			assertEquals(ClearWaterMethod.RICHARDSON_ZAKI, settling.getHinderedSettlingType());
			assertEquals(4.5, ((ExponentHinderedSettling) settling.getHinderedSettling()).getExponent().value(), 1e-9);
			reach = again.getElement("R");
			assertEquals(SedimentKind.KRONE_PARTHENAIDES, reach.getSedimentTransport().getKind());
			assertEquals("Bed", reach.getDetails().getDiameter().getTableName());
		} finally {
			ModelRegistry.clearProject(project);
		}
	}

	/** The keywords of each element block, by the block's first line. */
	private static Map<String, List<String>> keywords(String text) {
		Map<String, List<String>> blocks = new LinkedHashMap<>();
		for (String block : elements(text).split("\\R\\R")) {
			List<String> lines = block.strip().lines().toList();
			blocks.put(lines.get(0), lines.stream().skip(1).map(line -> line.split(":")[0].strip()).toList());
		}
		return blocks;
	}

	/** The element blocks of a basin file (the text after its header block). */
	private static String elements(String text) {
		return text.substring(text.indexOf("End:") + 4).strip();
	}
}
