package hms.model.data;

import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hms.model.Project;

import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A manual-entry gage's series written with its window's end before its start: the gage manager
 * refuses the window (WARNING 10609) and the write reports the failure instead of success.
 */
class GageReversedWindowTest {

	@Test
	void reversedWindowWriteFails(@TempDir Path dir) {
		Project project = new Project("P", "", dir.toString());
		ModelRegistry.initializeProject(project, "P", new HashMap<>());
		try {
			ModelRegistry.initializeStores("P", new HashMap<>());
			DataGage gage = ModelRegistry.getGageManager().addGage("Flow", "", GageType.FLOW_GAGE);
			gage.setIntervalValue(60, false);
			int status = gage.writeArrayValues(new HecTime("02Jan2020", "0000"), new HecTime("01Jan2020", "0000"), 60,
					new HecDoubleArray(new double[] {1.0, 2.0, 3.0}));
			assertTrue(status < 0, "status " + status);
		} finally {
			ModelRegistry.disposeStores();
		}
	}
}
