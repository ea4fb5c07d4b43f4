package hms.gui.explorer;

import static hms.GisMenuFlowTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.ModelEvent;
import hms.TreeNodeData;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.GageType;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Renaming from the explorer's popups as a user does it: an element's Rename (002's RenameTask)
 * refuses a name another element has, renames to a free one and saves the basin file; a gage's
 * Rename to the name of another gage is refused with the gage store's own error (10402); its
 * Copy and Delete entries copy and delete it.
 */
class ExplorerRenameTest {

    @Test
    void popupRenamesElementsAndRefusesTakenNames(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        List<String> reports = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                reports.add(String.valueOf(record.getMessage()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("hms").addHandler(handler);
        try {
            Project project = Hms.hmsEngine().createProject("Names", dir.toString(), "");
            BasinModel proxy = project.createNewBasin("Upper", "", false);
            Basin basin = proxy.acquire();
            basin.createElement("Sub-1", ElementType.SUBBASIN);
            basin.createElement("Outlet", ElementType.JUNCTION);
            ExplorerController controller = Hms.hmsFrame().getExplorer().getController();
            // gages join the tree when the popup's command refreshes it
            ModelRegistry.getGageManager().createTimeSeries("Gage A", "", GageType.PRECIP_GAGE);
            ModelRegistry.getGageManager().createTimeSeries("Gage B", "", GageType.PRECIP_GAGE);

            click(popupEntry(controller, "Sub-1", "basin_element_rename", "Outlet"));
            assertNotNull(basin.getElement("Sub-1"));
            click(popupEntry(controller, "Sub-1", "basin_element_rename", "Headwater"));
            assertNull(basin.getElement("Sub-1"));
            assertNotNull(basin.getElement("Headwater"));
            String file = Files.readString(Path.of(project.projectDirectory(), basin.getFileName()));
            assertTrue(file.contains("Headwater"), file);

            click(popupEntry(controller, "Gage A", null, "Gage B"));
            assertNotNull(ModelRegistry.getGageManager().getGage("Gage A", GageType.PRECIP_GAGE));
            assertTrue(reports.stream().anyMatch(r -> r.contains("10402")), reports.toString());

            // a gage's Copy and Delete entries (its node carries no object type; its group gives it)
            click(popupEntry(controller, "Gage A", "Copy", "Gage C"));
            assertNotNull(ModelRegistry.getGageManager().getGage("Gage C", GageType.PRECIP_GAGE), reports.toString());
            click(popupEntry(controller, "Gage B", "Delete", null));
            assertNull(ModelRegistry.getGageManager().getGage("Gage B", GageType.PRECIP_GAGE));
        } finally {
            Logger.getLogger("hms").removeHandler(handler);
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** A roughness grid renamed with a description (the popup's Rename) keeps it, as the other grid kinds do. */
    @Test
    void roughnessGridRenamedWithADescriptionKeepsIt(@TempDir Path dir) throws Exception {
        Preferences node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ProjectManager manager = new ProjectManager(node);
        try {
            manager.createProject("Grids", dir.toString(), "");
            ModelRegistry.getGridManager().createGridData("Channel n", "", GridType.ROUGHNESS);
            assertEquals("Channel 2", new hms.tasks.RenameTask(ModelEvent.ROUGHNESS_GRID, "Channel n", "Channel 2",
                    Optional.of("Manning n")).perform());
            assertEquals("Manning n", ModelRegistry.getGrid("Channel 2", GridType.ROUGHNESS).getDescription());
        } finally {
            manager.setProject(null);
            node.removeNode();
        }
    }

    /**
     * Selects the node (as the right-click does) and returns its popup's entry of that command
     * (the rename entry when null; an entry without a command by a word of its text), with the
     * answer queued for the name dialog the entry opens (null: the dialog is only confirmed).
     */
    static JMenuItem popupEntry(ExplorerController controller, String name, String command, String answer) throws Exception {
        JMenuItem[] item = new JMenuItem[1];
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
            ProjectListTreeNode node = controller.getProjectTree().findNode(name);
            assertNotNull(node, name);
            controller.getProjectTree().setSelectionPath(new TreePath(node.getPath()));
            JPopupMenu menu = new ExplorerPopupMenu(controller).createMenu(node, 0);
            for (Component c : menu.getComponents()) {
                if (c instanceof JMenuItem m && item[0] == null && (command == null ? m.getText().contains("Rename")
                        : command.equals(m.getActionCommand()) || m.getText().contains(command))) {
                    item[0] = m;
                }
            }
        });
        assertNotNull(item[0], name + " " + command);
        answerDialog(answer);
        return item[0];
    }

    /** Clicks the entry on the event thread, as the user's click runs it. */
    static void click(JMenuItem item) throws Exception {
        SwingUtilities.invokeAndWait(item::doClick);
    }

    /** Types the answer into the next name dialog shown and presses its OK button. */
    static void answerDialog(String answer) {
        Thread thread = new Thread(() -> {
            for (int i = 0; i < 100; i++) {
                boolean[] done = {false};
                try {
                    Thread.sleep(100);
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            if (w instanceof JDialog d && d.isShowing()) {
                                if (answer != null) {
                                    find(d, JTextField.class).setText(answer);
                                }
                                ((AbstractButton) find(d, JButton.class)).doClick();
                                done[0] = true;
                            }
                        }
                    });
                } catch (Exception e) {
                    return;
                }
                if (done[0]) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
