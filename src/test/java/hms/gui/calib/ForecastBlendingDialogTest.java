/*
 * Drives the Forecast Blending dialog inside the running application. Hms.main starts it once for
 * the whole class, and its frame is disposed after all tests. Each test makes its own project and
 * forecast, sets the forecast as the current compute in ModelRegistry, runs ForecastBlendingAction
 * on the event thread and polls until the dialog appears. Table edits and Apply go through the
 * table model and the dialog's apply button on the event thread. The forecast's BasinBlendTarget
 * is read afterwards to see what Apply gave it.
 */
package hms.gui.calib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.Messages;
import hms.gui.actions.ForecastBlendingAction;
import hms.model.Project;
import hms.model.basin.blend.BlendType;
import hms.model.data.ModelRegistry;
import hms.model.forecast.BasinBlendTarget;
import hms.model.forecast.Forecast;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compute > Forecast Blending of the current forecast: its basin's element with observed flow is a
 * blend target; a step blend set in the dialog's table is
 * given to the forecast's blend target by Apply; a change of the current compute closes the dialog.
 */
class ForecastBlendingDialogTest {

	/**
	 * Without a display the assumption fails here, and every test in the class is skipped.
	 */
	@BeforeAll
	static void start() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Hms.main(new String[0]);
		// An empty invokeAndWait waits until the event thread has handled what main queued before
		// it.
		SwingUtilities.invokeAndWait(() -> { });
	}

	@AfterAll
	static void close() throws Exception {
		// The frame can be null when start was skipped for lack of a display, so it is checked
		// before disposal.
		if (Hms.hmsFrame() != null) {
			SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
		}
	}

	@Test
	void applyGivesTheStepBlendToTheForecast(@TempDir Path dir) throws Exception {
		Project project = Hms.hmsEngine().createProject("Blending", dir.toString(), "");
		// the outlet has observed flow: it is the blend target the dialog offers
		project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(),
				"Basin: Upper", "End:", "", "Junction: Upstream", "     Downstream: Outlet", "End:", "",
				"Junction: Outlet", "     Observed Hydrograph Gage: Obs", "End:", "")).toString(), "Upper");
		Forecast forecast = project.getForecastManager().createForecast("Forecast 1");
		forecast.setBasinName("Upper");
		// The forecast must be the current compute before the action runs, because the dialog is
		// expected to show this forecast's targets.
		ModelRegistry.setComputeSpecification(forecast, ForecastBlendingDialogTest.class);

		SwingUtilities.invokeAndWait(() -> new ForecastBlendingAction().actionPerformed(null));
		ForeBlendDialog dialog = waitForDialog();
		SwingUtilities.invokeAndWait(() -> {
			ForeBlendTable table = findTable(dialog);
			ForeBlendTableModel model = (ForeBlendTableModel) table.getModel();
			// Only Outlet has an observed gage, so the table holds one row and Upstream is left
			// out.
			assertEquals(1, model.getRowCount());
			assertEquals("Outlet", model.getValueAt(0, 0));
			// the table draws its rows (the enabled column as check boxes)
			table.paint(new BufferedImage(Math.max(1, table.getWidth()), Math.max(1, table.getHeight()),
					BufferedImage.TYPE_INT_RGB).createGraphics());
			// Columns 1, 3 and 4 are set: method, second value and enabled. Column 2 is never
			// touched, so the target's first value comes out empty.
			model.setValueAt(Messages.getString("ForeBlendEditor_BlendMethod_Step"), 0, 1);
			model.setValueAt("01Jan2020, 12:00", 0, 3);
			model.setValueAt(Boolean.TRUE, 0, 4);
			dialog.applyButton.doClick();
		});

		BasinBlendTarget target = forecast.getBlendTarget("Outlet");
		assertEquals(BlendType.STEP_BLEND, target.getBlendMethod());
		assertEquals("", target.getFirstValue());
		assertEquals("01Jan2020, 12:00", target.getSecondValue());
		assertTrue(target.isEnabled());

		// Another current compute: the dialog closes itself.
		ModelRegistry.setComputeSpecification(null, ForecastBlendingDialogTest.class);
		for (int i = 0; i < 100 && dialog.isDisplayable(); i++) {
			Thread.sleep(100);
		}
		assertTrue(!dialog.isDisplayable());
	}

	/** Choosing no blend in the table clears the target's values and turns it off on Apply. */
	@Test
	void noBlendClearsTheTargetsValues(@TempDir Path dir) throws Exception {
		Project project = Hms.hmsEngine().createProject("NoBlend", dir.toString(), "");
		project.createNewBasin("Lower", "", false);
		Forecast forecast = project.getForecastManager().createForecast("Forecast 2");
		forecast.setBasinName("Lower");
		BasinBlendTarget target = forecast.addBlendTarget("Junction-1");
		target.setBlendMethod(BlendType.LINEAR_TAPER_BLEND);
		target.setFirstValue("01Jan2020, 06:00");
		target.setSecondValue("01Jan2020, 12:00");
		target.setEnabled(true);
		ModelRegistry.setComputeSpecification(forecast, ForecastBlendingDialogTest.class);

		SwingUtilities.invokeAndWait(() -> new ForecastBlendingAction().actionPerformed(null));
		ForeBlendDialog dialog = waitForDialog();
		SwingUtilities.invokeAndWait(() -> {
			ForeBlendTableModel model = (ForeBlendTableModel) findTable(dialog).getModel();
			model.setValueAt(Messages.getString("ForeBlendEditor_BlendMethod_None"), 0, 1);
			dialog.applyButton.doClick();
			// The dialog is closed here so it is not found by the next test's search for a showing
			// dialog.
			dialog.close(false);
		});

		assertEquals(BlendType.NO_BLEND, target.getBlendMethod());
		assertEquals("", target.getFirstValue());
		assertEquals("", target.getSecondValue());
		assertTrue(!target.isEnabled());
	}

	/** A blend time typed in another form and applied leaves nothing pending: Close then asks nothing. */
	@Test
	void appliedTimeLeavesNothingPending(@TempDir Path dir) throws Exception {
		Project project = Hms.hmsEngine().createProject("Pending", dir.toString(), "");
		project.createNewBasin("Lower", "", false);
		Forecast forecast = project.getForecastManager().createForecast("Forecast 3");
		forecast.setBasinName("Lower");
		forecast.addBlendTarget("Junction-1").setBlendMethod(BlendType.STEP_BLEND);
		ModelRegistry.setComputeSpecification(forecast, ForecastBlendingDialogTest.class);

		SwingUtilities.invokeAndWait(() -> new ForecastBlendingAction().actionPerformed(null));
		ForeBlendDialog dialog = waitForDialog();
		SwingUtilities.invokeAndWait(() -> {
			// The time is typed in a form other than the one the table shows; after Apply the cell
			// must hold it in the table's own form.
			findTable(dialog).getModel().setValueAt("1 Jan 2020 12:00", 0, 3);
			dialog.applyButton.doClick();
		});
		// A second invokeAndWait lets anything Apply queued on the event thread run before the
		// cell and the pending flag are read.
		SwingUtilities.invokeAndWait(() -> {
			assertEquals("01Jan2020, 12:00", findTable(dialog).getModel().getValueAt(0, 3));
			assertTrue(!dialog.panel.hasPendingChanges());
			dialog.close(false);
		});
	}

	/**
	 * Searches the component tree depth first and returns the first ForeBlendTable found, or null
	 * if there is none.
	 */
	private static ForeBlendTable findTable(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof ForeBlendTable table) {
				return table;
			}
			if (child instanceof Container container) {
				ForeBlendTable table = findTable(container);
				if (table != null) {
					return table;
				}
			}
		}
		return null;
	}

	/**
	 * Polls all windows up to 100 times, 100 ms apart. A dialog counts only once it is showing,
	 * displayable and has its apply button, so no test uses a half-built one. After about ten
	 * seconds it throws AssertionError.
	 */
	private static ForeBlendDialog waitForDialog() throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof ForeBlendDialog dialog && w.isShowing() && dialog.applyButton != null && dialog.isDisplayable()) {
					return dialog;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
