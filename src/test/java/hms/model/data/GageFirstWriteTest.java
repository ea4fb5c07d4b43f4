package hms.model.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleContainer;
import hms.model.Project;

import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A new manual-entry gage (15 minutes until told otherwise) gets an hourly series written: the
 * first write lands at the series' interval, where the gage reads it back.
 */
class GageFirstWriteTest {

	@Test
	void firstWriteLandsAtItsInterval(@TempDir Path dir) {
		Project project = new Project("P", "", dir.toString());
		ModelRegistry.initializeProject(project, "P", new HashMap<>());
		try {
			ModelRegistry.initializeStores("P", new HashMap<>());
			DataGage gage = ModelRegistry.getGageManager().addGage("Flow", "", GageType.FLOW_GAGE);
			HecTime start = new HecTime("01Jan2020", "0100");
			HecTime end = new HecTime("01Jan2020", "0500");
			assertEquals(0, gage.writeArrayValues(start, end, 60, new HecDoubleArray(new double[] {4.0, 4.0, 4.0, 4.0, 4.0})));
			assertEquals(60, gage.getInterval());
			doubleContainer mean = new doubleContainer();
			gage.getAccumulatedValue(new HecTime("01Jan2020", "0200").getLocalDateTime(),
					new HecTime("01Jan2020", "0300").getLocalDateTime(), 2, 0, mean);
			assertEquals(4.0, mean.value, 1e-9);
		} finally {
			ModelRegistry.disposeStores();
		}
	}
}
