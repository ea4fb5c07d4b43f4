/*
 * Drives the baseflow slider dialog inside the running application, starting it and disposing it
 * as the blending tests do. Each test imports a one-subbasin basin into a new project, makes a
 * forecast current and runs BaseflowSlidersAction on the event thread. The first test turns the
 * program's compute option on so that Apply recomputes the forecast; it then polls for results and
 * counts open ResultsFrame windows. The second turns the option off and sets two decimals so that
 * a shown value is rounded. Both tests leave the compute option off, but the second leaves
 * decimals at two.
 */
package hms.gui.calib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;
import hms.Hms;
import hms.gui.actions.BaseflowSlidersAction;
import hms.gui.results.ResultsFrame;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.forecast.Forecast;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compute > Forecast Parameter Sliders > Baseflow of the current forecast: the dialog shows the
 * subbasin's baseflow parameters; an edited initial discharge applied with the compute option
 * recomputes the forecast, whose outlet then carries the new baseflow, and the subbasin's graph
 * opens; closing the dialog closes the graph.
 */
class ForecastCalibDialogTest {

	/**
	 * One subbasin with recession baseflow drains to a junction. The second test changes the
	 * Recession Factor line by replacing text in this string.
	 */
	private static final String BASIN_FILE = String.join(System.lineSeparator(),
			"Basin: Upper",
			"End:",
			"",
			"Subbasin: S-1",
			"     Area: 1",
			"     Downstream: Outlet",
			"     Baseflow: Recession",
			"     Initial Discharge: 10",
			"     Recession Factor: 1",
			"     Threshold Flow: 0",
			"End:",
			"",
			"Junction: Outlet",
			"End:",
			"");

	@BeforeAll
	static void start() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Hms.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> { });
	}

	@AfterAll
	static void close() throws Exception {
		if (Hms.hmsFrame() != null) {
			SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
		}
	}

	@Test
	void appliedBaseflowRecomputesTheForecast(@TempDir Path dir) throws Exception {
		Project project = Hms.hmsEngine().createProject("Sliders", dir.toString(), "");
		BasinModel model = project.importBasin(Files.writeString(dir.resolve("source.basin"), BASIN_FILE).toString(), "Upper");
		project.addMetProxy(new MetProxy(new MetModel("Met")));
		Forecast forecast = project.getForecastManager().createForecast("Today");
		forecast.setBasinName("Upper");
		forecast.setMetName("Met");
		forecast.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0600"),
				new HecTime("01Jan2020", "1200"), 60);
		Basin basin = model.acquire();
		basin.setUnitSystem(2);
		ModelRegistry.setComputeSpecification(forecast, ForecastCalibDialogTest.class);
		Hms.hmsEngine().programSettings().setComputeOption(true);

		// With nothing selected the dialog is still expected to show S-1, the basin's only
		// subbasin.
		ModelRegistry.setSelectedItems(null, ForecastCalibDialogTest.class);
		SwingUtilities.invokeAndWait(() -> new BaseflowSlidersAction().actionPerformed(null));
		ForecastCalibDialog dialog = waitForDialog();
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("S-1", dialog.runSelector.getSelectedItem());
			ItemRowPanel row = (ItemRowPanel) dialog.itemPanel.getComponent(0);
			assertEquals("Initial Discharge", row.getSegment().getName());
			// Three rows match the three recession parameters in the file; row 0 is the initial
			// discharge and row 1 the recession factor.
			assertEquals(3, dialog.itemPanel.getComponentCount());
			row.setEditedValue(25.0);
			dialog.applyButton.doClick();
		});
		// Waits at most about 30 seconds, 300 polls of 100 ms, for the recompute started by Apply
		// to give results.
		for (int i = 0; i < 300 && !forecast.hasResults(); i++) {
			Thread.sleep(100);
		}
		// The outlet is expected to carry exactly the applied 25 at index 3. The file gives a
		// recession factor of 1 and a threshold of 0.
		assertEquals(25.0, basin.getElement("Outlet").getOutflow().getValue(3), 1e-9);
		// the recomputed forecast's graph of the subbasin opens beside the dialog
		assertTrue(waitFor(() -> graphs() == 1));

		SwingUtilities.invokeAndWait(() -> dialog.closeButton.doClick());
		for (int i = 0; i < 50 && dialog.isDisplayable(); i++) {
			Thread.sleep(100);
		}
		assertFalse(dialog.isDisplayable());
		// The graph must close along with the dialog, checked by polling because windows close
		// asynchronously.
		assertTrue(waitFor(() -> graphs() == 0));
		// release pairs with the acquire above, so the basin is not held after the test.
		model.release();
		Hms.hmsEngine().programSettings().setComputeOption(false);
	}

	/**
	 * Enter in a row whose value is left as shown (a recession factor of 0.857 shown 0.86 at 2
	 * decimals), then Apply: the factor stays 0.857, as the basin file gives it.
	 */
	@Test
	void enterOnAnUnchangedRowKeepsTheParameter(@TempDir Path dir) throws Exception {
		Project project = Hms.hmsEngine().createProject("Unchanged", dir.toString(), "");
		BasinModel model = project.importBasin(Files.writeString(dir.resolve("source.basin"),
				BASIN_FILE.replace("Factor: 1", "Factor: 0.857")).toString(), "Upper");
		Forecast forecast = project.getForecastManager().createForecast("Today");
		forecast.setBasinName("Upper");
		ModelRegistry.setComputeSpecification(forecast, ForecastCalibDialogTest.class);
		Hms.hmsEngine().programSettings().setComputeOption(false);
		// At two decimals 0.857 shows as 0.86. Pressing Enter on that text must not write 0.86
		// back into the parameter.
		Hms.hmsEngine().programSettings().setDecimals(2);
		SwingUtilities.invokeAndWait(() -> new BaseflowSlidersAction().actionPerformed(null));
		ForecastCalibDialog dialog = waitForDialog();
		SwingUtilities.invokeAndWait(() -> {
			ItemRowPanel row = (ItemRowPanel) dialog.itemPanel.getComponent(1);
			assertEquals("0.86", ((JTextField) row.getComponent(2)).getText());
			((JTextField) row.getComponent(2)).postActionEvent();
			dialog.applyButton.doClick();
			assertEquals(0.857, row.getSegment().getAmount().value(), 1e-12);
			dialog.closeButton.doClick();
		});
	}

	/**
	 * Counts windows that are ResultsFrame and still displayable, that is, not yet disposed.
	 */
	private static long graphs() {
		return Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof ResultsFrame && w.isDisplayable()).count();
	}

	/**
	 * Polls the condition up to 50 times, 100 ms apart, and returns its last reading. A caller's
	 * assertTrue therefore fails after about five seconds.
	 */
	private static boolean waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
		return condition.getAsBoolean();
	}

	/**
	 * Polls up to 300 times, 100 ms apart. A dialog counts only once its item panel has rows. The
	 * timeout message names the current compute and the open windows.
	 */
	private static ForecastCalibDialog waitForDialog() throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof ForecastCalibDialog dialog && w.isShowing() && dialog.itemPanel != null
						&& dialog.itemPanel.getComponentCount() > 0) {
					return dialog;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out; current compute " + ModelRegistry.getCurrentCompute() + ", windows "
				+ Arrays.toString(Window.getWindows()));
	}
}
