package hms.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import hms.Messages;
import hms.model.ProjectManager;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;

/**
 * The new grid dialog: opened for a grid type, OK makes a grid of that type with the
 * name and description typed in the open project's grid data; a second dialog refuses that name
 * for that type (OK disabled) but not for another type.
 */
class WindowsNewGridTest {

	@Test
	void okCreatesTheGridAndTheNameIsThenTaken(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		ProjectManager manager = new ProjectManager(node);
		try {
			manager.createProject("Grids", dir.toString(), "");
			NewGridDataDialog dialog = new NewGridDataDialog((Frame) null);
			dialog.showForType(GridType.TEMPERATURE);
			SwingUtilities.invokeAndWait(() -> {
				assertTrue(dialog.isVisible());
				dialog.nameField.setText("Air");
				dialog.descriptionField.setText("Mean air temperature");
				assertTrue(dialog.okButton.isEnabled());
				dialog.okButton.doClick();
			});
			assertFalse(dialog.isDisplayable());
			GridRecord grid = (GridRecord) ModelRegistry.getRecordStore().findGrid("Air", GridType.TEMPERATURE);
			assertNotNull(grid);
			assertEquals("Mean air temperature", grid.getDescription());

			NewGridDataDialog again = new NewGridDataDialog((Frame) null);
			again.showForType(GridType.TEMPERATURE);
			SwingUtilities.invokeAndWait(() -> {
				again.nameField.setText("Air");
				assertFalse(again.okButton.isEnabled());
				again.typeComboBox.setSelectedItem(Messages.get("GDMD_Precip"));
				again.nameField.setText("Air");
				assertTrue(again.okButton.isEnabled());
				again.close();
			});
		} finally {
			manager.setProject(null);
			node.removeNode();
		}
	}
}
