package hms.gui.results;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import hec.heclib.dss.DssDataType;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeSeriesRecord;
import hms.model.data.UnitPair;

import java.time.LocalDateTime;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

/**
 * The calibration summary of an element: its computed flow against the observed flow gives the
 * four statistics, shown as texts with their decimal places.
 */
class ResultsCalibrationSummaryTest {

	private static TimeSeriesRecord flow(double... values) {
		TimeSeriesRecord r = new TimeSeriesRecord(DssDataType.INST_VAL, 2, new UnitPair("M3/S", "CFS", 35.3147));
		LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
		r.setTimeWindow(start, start.plusHours(values.length - 1), 60);
		for (int i = 0; i < values.length; i++) {
			r.setValue(i, values[i]);
		}
		return r;
	}

	@Test
	void summaryShowsTheFitOfComputedToObservedFlow() {
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
			// errors -2, 2, -3, 3 against an observed flow of mean 25 (sum of squares 500)
			CalibrationSummary summary = new CalibrationSummary(new ElementCalibration("Outlet",
					flow(12, 18, 33, 37), flow(10, 20, 30, 40)));
			assertEquals("Outlet", summary.getName());
			assertEquals("0.948", summary.getNash());
			assertEquals("0.00", summary.getBias());
			assertEquals("0.95", summary.getR2());
			assertEquals(Math.sqrt(26.0 / 4) / Math.sqrt(500.0 / 4), Double.parseDouble(summary.getRmse()),
					Math.pow(10, -ModelRegistry.getModel().getDecimalPlaces()));

			// an observed flow that never varies gives no statistics
			CalibrationSummary flat = new CalibrationSummary(new ElementCalibration("Flat", flow(1, 2, 3), flow(5, 5, 5)));
			assertNull(flat.getNash());
			assertNull(flat.getRmse());
		} finally {
			ModelRegistry.setModel(null);
			try {
				node.removeNode();
			} catch (BackingStoreException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
