/*
 * Exercises the gage manager that ModelRegistry holds after initializeProject and then
 * initializeStores. Each test starts from a fresh project in its own temporary folder. Gages are
 * added or read through getGageManager, series are written with writeArrayValues, and results are
 * read back from the gage or its data source. Every test ends with disposeStores inside finally,
 * because the registry is static and an open store would carry over into the next test.
 */
package hms.model.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleContainer;
import hms.model.Project;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A new manual-entry gage (15 minutes until told otherwise) gets an hourly series written: the
 * first write lands at the series' interval, where the gage reads it back. A gage file that is
 * read-only is still read, with saving switched off; a modifiable gage read back keeps its own
 * data in its default variant, wherever that variant stands in the file.
 */
class GageFirstWriteTest {

	/**
	 * Five hourly values from 01:00 to 05:00, one per hour inclusive, all 4.0, so any average
	 * taken inside that span must come out as 4.0.
	 */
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

	@Test
	void readOnlyGageFileIsLoaded(@TempDir Path dir) {
		Project project = new Project("P", "", dir.toString());
		ModelRegistry.initializeProject(project, "P", new HashMap<>());
		try {
			ModelRegistry.initializeStores("P", new HashMap<>());
			ModelRegistry.getGageManager().addGage("Flow", "", GageType.FLOW_GAGE);
			// save writes the gage file to disk so there is something to reopen, and its path is
			// taken before the stores are disposed.
			ModelRegistry.getGageManager().save();
			File file = new File(ModelRegistry.getGageManager().getFilePath());
			ModelRegistry.disposeStores();
			// Skips instead of failing where the file system or user still leaves the file
			// writable, since the test would then prove nothing.
			assumeTrue(file.setWritable(false) && !file.canWrite(), "the file cannot be made read-only");
			ModelRegistry.initializeStores("P", new HashMap<>());
			assertNotNull(ModelRegistry.getGageManager().getGage("Flow", GageType.FLOW_GAGE));
			// The gage is loaded from the read-only file, yet the manager reports that it may not
			// save.
			assertFalse(ModelRegistry.getGageManager().savePermitted());
		} finally {
			ModelRegistry.disposeStores();
		}
	}

	/**
	 * Eight 15-minute values from 01:00 rewritten at 60 minutes run from 01:00 to 08:00, the time
	 * of the last of them; the window ended at 09:00, one interval past it.
	 */
	@Test
	void intervalChangeEndsTheWindowAtTheLastValue(@TempDir Path dir) {
		Project project = new Project("P", "", dir.toString());
		ModelRegistry.initializeProject(project, "P", new HashMap<>());
		try {
			ModelRegistry.initializeStores("P", new HashMap<>());
			DataGage gage = ModelRegistry.getGageManager().addGage("Flow", "", GageType.FLOW_GAGE);
			HecTime start = new HecTime("01Jan2020", "0100");
			// Eight values at 15 minutes from 01:00 run to 02:45, the end passed here: 01:00 + 7 ×
			// 15 min.
			assertEquals(0, gage.writeArrayValues(start, new HecTime("01Jan2020", "0245"), 15,
					new HecDoubleArray(new double[] {1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0})));
			gage.setIntervalValue(60, true);
			List<TimeWindow> windows = gage.getDataSourceInfo().getTimeWindows();
			// After the change to 60 minutes the same eight values span 01:00 + 7 × 60 min =
			// 08:00, checked on the last window in the list.
			assertEquals(new HecTime("01Jan2020", "0800").value(), windows.get(windows.size() - 1).getEndTime().value());
		} finally {
			ModelRegistry.disposeStores();
		}
	}

	@Test
	void defaultVariantReadAfterAnotherIsThePrimary(@TempDir Path dir) throws Exception {
		Project project = new Project("P", "", dir.toString());
		ModelRegistry.initializeProject(project, "P", new HashMap<>());
		try {
			ModelRegistry.initializeStores("P", new HashMap<>());
			// Only the path is needed, and the stores are disposed before the file is overwritten
			// so the next initializeStores reads the text below.
			File file = new File(ModelRegistry.getGageManager().getFilePath());
			ModelRegistry.disposeStores();
			// The non-default variant Other comes first and Own, marked Default Variant Yes, comes
			// second, so the primary must be found by the flag and not by position.
			Files.writeString(file.toPath(), "Gage: Flow\n     Gage Type: " + GageType.FLOW_GAGE
					+ "\n     Data Source Type: Modifiable DSS\n"
					+ "     Variant: Other\n       Default Variant: No\n       DSS Pathname: /A/OTHER/FLOW//1HOUR/F/\n     End Variant:\n"
					+ "     Variant: Own\n       Default Variant: Yes\n       DSS Pathname: /A/OWN/FLOW//1HOUR/F/\n     End Variant:\n"
					+ "End:\n\n");
			ModelRegistry.initializeStores("P", new HashMap<>());
			DataGage gage = ModelRegistry.getGageManager().getGage("Flow", GageType.FLOW_GAGE);
			assertEquals("/A/OWN/FLOW//1HOUR/F/", gage.getDataSource().getPrimaryVariant().getDssPathname());
		} finally {
			ModelRegistry.disposeStores();
		}
	}
}
