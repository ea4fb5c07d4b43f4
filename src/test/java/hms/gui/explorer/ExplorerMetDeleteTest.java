package hms.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.MainWindowFlowTest;
import hms.Messages;
import hms.ResultsReopenFlowTest;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.forecast.Forecast;
import hms.model.met.snow.SnowMethod;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A met model's Delete entry in the explorer popup, once confirmed, goes through MetDeleteTask:
 * the met model leaves the project, the forecast that used it no longer names it, and the files
 * and the data folder named after it are deleted. The deleted met model, current since its node
 * was selected, is current no more: the main window's Snowmelt menu turns off without an error on
 * the event thread.
 */
class ExplorerMetDeleteTest {

    @Test
    void popupDeletesMetModelThroughMetDeleteTask(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        try {
            Project project = Hms.hmsEngine().createProject("Mets", dir.toString(), "");
            project.createNewMet("Storm", "", false).getModel().setSnowMethod(SnowMethod.TEMPERATURE_INDEX, null);
            Forecast forecast = project.getForecastManager().createForecast("Tomorrow");
            forecast.setMetName("Storm");
            Path home = Path.of(project.projectDirectory());
            Path data = Files.createDirectories(home.resolve("data").resolve("Storm"));
            Files.writeString(data.resolve("grids.txt"), "x");
            Files.writeString(home.resolve("Storm.dss"), "x");
            ExplorerController controller = Hms.hmsFrame().getExplorer().getController();

            JMenuItem delete = ExplorerRenameTest.popupEntry(controller, "Storm", "met_delete", null);
            JMenuItem snowmelt = menu(Hms.hmsFrame().getJMenuBar(), Messages.getString("PM_Snowmelt_L"));
            for (int i = 0; i < 50 && !snowmelt.isEnabled(); i++) {
                Thread.sleep(100);
            }
            assertTrue(snowmelt.isEnabled(), "the selected met model uses temperature index");
            SwingUtilities.invokeAndWait(() -> { });
            // main windows of earlier tests in this JVM still follow the registry, with their own projects
            errors.clear();
            ExplorerRenameTest.click(delete);
            assertEquals(null, ModelRegistry.getCurrentMet());
            SwingUtilities.invokeAndWait(() -> { });
            SwingUtilities.invokeAndWait(() -> { });
            assertFalse(snowmelt.isEnabled());
            assertEquals(List.of(), errors);
            assertFalse(project.getMetNameList().contains("Storm"));
            assertEquals("", forecast.getMetName());
            assertFalse(Files.exists(home.resolve("Storm.dss")));
            assertFalse(Files.exists(data));
            assertTrue(Files.exists(home));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * A met model named like the project and its basin model (all "Upper"), deleted from its popup
     * in the saved project, takes its file Upper.met and its data folder data/Upper; every other
     * file stays: the basin's Upper.basin and Upper/features.sqlite, the project's Upper.hms,
     * Upper.run, Upper.smu and its store Upper.dss: 9 paths with the folder itself and data.
     */
    @Test
    void popupDeleteLeavesTheFilesOfTheBasinAndProjectOfItsName(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        MainWindowFlowTest.waitFor(() -> Hms.hmsFrame().isShowing());
        try {
            Project project = Hms.hmsEngine().createProject("Upper", dir.toString(), "");
            project.createNewBasin("Upper", "", false);
            project.createNewMet("Upper", "", false);
            Path home = Path.of(project.projectDirectory());
            Files.writeString(Files.createDirectories(home.resolve("Upper")).resolve("features.sqlite"), "x");
            Path data = Files.createDirectories(home.resolve("data").resolve("Upper"));
            Files.writeString(data.resolve("grids.txt"), "x");
            ResultsReopenFlowTest.save();
            Files.writeString(home.resolve("Upper.dss"), "x");
            List<Path> kept;
            try (Stream<Path> files = Files.walk(home)) {
                kept = files.filter(f -> !f.startsWith(data) && !f.endsWith("Upper.met")).sorted().toList();
            }
            ExplorerController controller = Hms.hmsFrame().getExplorer().getController();
            ProjectTree tree = controller.getProjectTree();
            MainWindowFlowTest.waitFor(() -> tree.findCategoryNode(Messages.getString("PE1_Met")).getChildCount() > 0);
            JMenuItem[] delete = new JMenuItem[1];
            SwingUtilities.invokeAndWait(() -> {
                ProjectListTreeNode met = (ProjectListTreeNode) tree.findCategoryNode(Messages.getString("PE1_Met")).getFirstChild();
                tree.setSelectionPath(new TreePath(met.getPath()));
                for (Component c : new ExplorerPopupMenu(controller).createMenu(met, 0).getComponents()) {
                    delete[0] = c instanceof JMenuItem m && "met_delete".equals(m.getActionCommand()) ? m : delete[0];
                }
            });
            ExplorerRenameTest.answerDialog(null);
            ExplorerRenameTest.click(delete[0]);
            MainWindowFlowTest.waitForTasks();
            assertFalse(project.getMetNameList().contains("Upper"));
            assertEquals(9, kept.size(), kept.toString());
            try (Stream<Path> files = Files.walk(home)) {
                assertEquals(kept, files.sorted().toList());
            }
        } finally {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /** The menu item of that text anywhere in the menu. */
    static JMenuItem menu(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            JMenuItem found = e instanceof JMenuItem it && text.equals(it.getText()) ? it : menu(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
