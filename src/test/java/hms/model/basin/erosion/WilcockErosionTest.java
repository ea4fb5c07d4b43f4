/*
 * Opens a one-subbasin basin, sets its slope to 2, and asks WilcockErosion for the transport rate
 * of a four-class gravel bed at flows 0.5 and 2.0 over the same 86400 seconds. The test expects
 * some load at the lower flow and more than twice that load at four times the flow.
 */
package hms.model.basin.erosion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.data.ModelRegistry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Wilcock erosion of a subbasin: the Wilcock-Crowe bed load of its gravel bed, on the subbasin's
 * slope and the grains' specific gravity, grows with the flow over the bed.
 */
class WilcockErosionTest {

	@Test
	void loadGrowsWithFlow(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("w.basin");
		Files.writeString(file, String.join(System.lineSeparator(), "Basin: W", "End:", "",
				"Subbasin: S-1", "     Area: 10", "End:", ""));
		ModelRegistry.setModel(new GridListener(new ProgramSettings(
				Preferences.userRoot().node("hms-test-" + System.nanoTime()))));
		Basin basin = Basin.open(file.toString(), dir.toString(), null, false, false);
		SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
		// The basin text gives no slope, so it is set here after opening, before the erosion
		// object is made on the subbasin.
		sub.getSlope().setValue(2.0);
		WilcockErosion wilcock = new WilcockErosion(sub, 2);
		GrainSizeDistribution bed = new GrainSizeDistribution(new double[] {1, 4, 16, 64}, new double[] {5, 30, 70, 100});
		double low = wilcock.computeTransportRate(bed, 0.5, 86400);
		double high = wilcock.computeTransportRate(bed, 2.0, 86400);
		assertTrue(low > 0.0, "load at low flow " + low);
		assertTrue(high > 2 * low, "load " + high + " against " + low);
	}
}
