/*
 * A time-series record and a gage are each saved into a temporary DSS file through their save
 * tasks, then read back by pathname to compare values. The gage is created empty first, so the
 * same store task returns -1 on it before data is written and 0 after.
 */
package hms.tasks;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecTimeSeries;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.model.Project;
import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeSeriesRecord;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The save tasks write to the store file and pathname they are given: a time-series record its
 * values, a gage the values it has stored; a gage with nothing stored fails (-1).
 */
class DataSaveTaskTest {

	@Test
	void recordAndItemLandUnderNameAndKey(@TempDir Path dir) throws Exception {
		String out = dir.resolve("out.dss").toString();
		TimeSeriesRecord record = new TimeSeriesRecord(DssDataType.INST_VAL, true);
		// Hourly steps from 00:00 to 02:00 give three values, indices 0 to 2.
		record.setTimeWindow(LocalDateTime.of(2020, 1, 1, 0, 0), LocalDateTime.of(2020, 1, 1, 2, 0), 60);
		for (int i = 0; i < 3; i++) {
			record.setValue(i, i + 1.0);
		}
		assertEquals(0, new DataSaveTask(out, "//OUTLET/FLOW//1HOUR/SAVED/", record).call());
		// The save pathname leaves the D part empty, but the read needs the block date 01JAN2020
		// in that part.
		assertArrayEquals(new double[] {1.0, 2.0, 3.0}, read(out, "//OUTLET/FLOW/01JAN2020/1HOUR/SAVED/"), 1e-9);

		Project project = new Project("P", "", dir.toString());
		ModelRegistry.initializeProject(project, "P", new HashMap<>());
		try {
			ModelRegistry.initializeStores("P", new HashMap<>());
			DataGage gage = ModelRegistry.getGageManager().addGage("Flow", "", GageType.FLOW_GAGE);
			// A new gage has stored nothing yet, so storing it fails.
			assertEquals(-1, new DataStoreTask(out, "//COPY/FLOW//1HOUR/GAGE/", gage).call());
			// Three hourly values stamped 01:00 through 03:00.
			gage.writeArrayValues(new HecTime("01Jan2020", "0100"), new HecTime("01Jan2020", "0300"), 60,
					new HecDoubleArray(new double[] {4.0, 5.0, 6.0}));
			assertEquals(0, new DataStoreTask(out, "//COPY/FLOW//1HOUR/GAGE/", gage).call());
			assertArrayEquals(new double[] {4.0, 5.0, 6.0}, read(out, "//COPY/FLOW/01JAN2020/1HOUR/GAGE/"), 1e-9);
		} finally {
			// Stores are disposed in finally, after the store task has run.
			ModelRegistry.disposeStores();
		}
	}

	/**
	 * Reads the whole series found at the file and pathname and returns only its values.
	 */
	private static double[] read(String file, String pathname) {
		HecTimeSeries stored = new HecTimeSeries();
		stored.setDSSFileName(file);
		stored.setPathname(pathname);
		TimeSeriesContainer read = new TimeSeriesContainer();
		stored.read(read, true);
		return read.values;
	}
}
