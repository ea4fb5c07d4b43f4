package hms.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import hms.model.Project;
import hms.model.ProjectManager;

/**
 * The window launchers (JOBS 5): without a project the summary task opens nothing; with one it
 * opens the summary window on the project, and when the project is closed the ProjectWatcher has
 * the host close that window.
 */
class WindowsLauncherTest {

	@Test
	void summaryWindowFollowsTheOpenProject(@TempDir Path dir) throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
		try {
			ProjectManager manager = new ProjectManager(node);
			Host host = new Host(manager);
			new ProjectWatcher(host, manager);

			SwingUtilities.invokeAndWait(new SummaryWindowShowTask(host, null));
			assertNull(host.summaryWindow);

			Project project = manager.createProject("Alpha", dir.toString(), "");
			project.createNewBasin("Upper", "", false);
			project.createNewControl("Jan", "", false);
			SwingUtilities.invokeAndWait(new SummaryWindowShowTask(host, null));
			assertTrue(host.summaryWindow.isShowing());
			JTable table = host.summaryWindow.getTable();
			assertEquals(3, table.getRowCount());
			assertEquals(1, table.getValueAt(0, 1));
			assertEquals(0, table.getValueAt(1, 1));
			assertEquals(1, table.getValueAt(2, 1));

			SwingUtilities.invokeAndWait(() -> manager.setProject(null));
			assertFalse(host.summaryWindow.isDisplayable());
		} finally {
			node.removeNode();
		}
	}
}
