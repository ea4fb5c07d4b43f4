/*
 * Drives the 2-D HDF import wizard through the running main window and checks what each path
 * through it leaves behind. Each test gets a project from BasinEditsAndImportsTest, gives its
 * basin a coordinate system, writes or names a source file, and opens the wizard with wizard(),
 * which turns on the 2-D toolbar, opens the map and clicks the toolbar's import button. The cards
 * are stepped with Next and Back clicks on the event thread, and the recursive finders button,
 * field and areaTable locate the controls by their localized labels or shape. Finish is posted
 * with invokeLater, and the test thread then polls for the dialog to close. Each test closes its
 * windows in a finally block, so a failed assertion does not leave windows open for the next test.
 */
package hms.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.ErrorLog;
import hms.Hms;
import hms.Messages;
import hms.GisMenuFlowTest;
import hms.core.spatial.ProjectionNames;
import hms.geometry.GeometryModel;
import hms.geometry.ParameterSet;
import hms.geometry.hdf.GeometryReader;
import hms.geometry.hdf.SubbasinReader;
import hms.geometry.hdf.WindowsHdfImportTest;
import hms.gui.actions.ImportHdfAction;
import hms.map.MapView;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.SubbasinElement;
import hms.model.basin.mesh.TransformMethod;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import hec.map.WorldRect;

/**
 * The 2-D toolbar's import tool on the basin's map (File > Import > 2-D area): the HDF file's path typed (not browsed) enables Next; Next through the
 * basin (with a coordinate system), subbasin and area cards and Finish give the subbasin the area's mesh, switched to the 2-D
 * diffusion wave transform, though the file has no boundary-condition lines; the wizard then ends
 * and the basin's map draws the mesh.
 */
class HdfImportWizardFlowTest {

    @Test
    void typedFileIsImportedIntoTheSubbasinAndTheWizardEnds(@TempDir Path dir) throws Exception {
        // The project and its basin come from BasinEditsAndImportsTest. The basin stays acquired,
        // and its element S-1 is the subbasin that the import must change.
        Project project = BasinEditsAndImportsTest.start(dir);
        try {
            Basin basin = BasinEditsAndImportsTest.basin(project, dir).acquire();
            // The coordinate system is set before the wizard opens, so the basin card has one when
            // Next passes it.
            basin.getSpatialProperties().setCoordinateSystem(ProjectionNames.toWkt(32615));
            SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
            // WindowsHdfImportTest.write puts the source file at this path and gives back the path
            // string that is typed below.
            String source = WindowsHdfImportTest.write(dir.resolve("ras.hdf").toString());
            HdfImportDialog steps = wizard();
            // Typing the path with setText, rather than browsing, must be enough to enable Next;
            // this is asserted before the first click. The three clicks run in one invokeAndWait
            // block, so they run in order on the event thread and move from the file card to the
            // area card.
            SwingUtilities.invokeAndWait(() -> {
                field(steps).setText(source);
                JButton next = button(steps, Messages.getString("ImportHdfWiz_Next"));
                assertTrue(next.isEnabled());
                next.doClick();
                next.doClick();
                next.doClick();
            });
            // Finish is posted with invokeLater, so this thread returns at once and can watch the
            // dialog while the click's work runs on the event thread.
            SwingUtilities.invokeLater(button(steps, Messages.getString("ImportHdfWiz_Finish"))::doClick);
            // Polls up to 100 times at 100 ms, about 10 s, and stops as soon as the wizard hides.
            // If it is still showing afterwards, the next assertion fails.
            for (int i = 0; i < 100 && steps.isShowing(); i++) {
                Thread.sleep(100);
            }
            assertFalse(steps.isShowing());
            // The same subbasin object read before the import now carries the 2-D diffusion wave
            // transform.
            assertEquals(TransformMethod.TWO_D_DIFFUSION_WAVE, sub.getTransformMethod());

            // The basin's map draws the mesh: the face between the two cells runs along x = 100.
            MapView map = new MapView(project.getBasinProxy("B"));
            // The image is 200 by 200 pixels, the same size the map is given, so each painted
            // pixel lands in the image one for one.
            BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            SwingUtilities.invokeAndWait(() -> {
                map.setSize(200, 200);
                map.zoomTo(new WorldRect(0, 100, 200, 0), false);
                map.paint(image.getGraphics());
            });
            // Counts the 80 rows from y = 60 to 139 in which column 100 or column 99 is
            // Color.GRAY. Either column counts, because the face line may fall on either side of
            // the pixel boundary. The test passes when more than 60 of the 80 rows are gray.
            int gray = 0;
            for (int y = 60; y < 140; y++) {
                gray += image.getRGB(100, y) == Color.GRAY.getRGB() || image.getRGB(99, y) == Color.GRAY.getRGB() ? 1 : 0;
            }
            assertTrue(gray > 60, "mesh pixels " + gray);
        } finally {
            // Disposes every window, the main frame and any wizard still showing included. This
            // runs even when an assertion above failed.
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            });
        }
    }

    /**
     * A file that is no HDF5 file (an ASCII grid) typed as the path: Next on the subbasin card
     * reports it as a file without a version (ERROR 19500), and the wizard stays on that card.
     */
    @Test
    void fileThatIsNoHdfIsReportedAndTheWizardStays(@TempDir Path dir) throws Exception {
        // A wizard is opened on a basin with a coordinate system, exactly as in the import test,
        // but the typed file is an ASCII grid.
        Project project = BasinEditsAndImportsTest.start(dir);
        try {
            BasinEditsAndImportsTest.basin(project, dir).acquire().getSpatialProperties()
                    .setCoordinateSystem(ProjectionNames.toWkt(32615));
            // Writes a two-cell ASCII grid, which is a plain text file and no HDF5 file at all.
            String grid = Files.writeString(dir.resolve("dem.asc"), String.join("\n", "ncols 2", "nrows 1",
                    "xllcorner 0", "yllcorner 0", "cellsize 30", "NODATA_value -9999", "1 2", "")).toString();
            HdfImportDialog steps = wizard();
            // The Next button is looked up once, outside the clicks, so its label can still be
            // read after the failing step.
            JButton next = button(steps, Messages.getString("ImportHdfWiz_Next"));
            // ErrorLog.during runs the block and gives back the messages logged while it ran. This
            // captures the report triggered by the clicks.
            List<String> errors = ErrorLog.during(() -> {
                SwingUtilities.invokeAndWait(() -> {
                    field(steps).setText(grid);
                    next.doClick();
                    next.doClick();
                    next.doClick();
                });
                return null;
            });
            // The report has the form "ERROR 19500: " followed by the typed path.
            assertTrue(errors.contains("ERROR 19500: " + grid), errors.toString());
            assertTrue(steps.isShowing());
            // The button still reads Next, and the dialog is still showing, so the wizard stayed
            // on its card instead of ending.
            assertEquals(Messages.getString("ImportHdfWiz_Next"), next.getText());
        } finally {
            // GisMenuFlowTest.close does the shared cleanup, here in the finally block so that it
            // runs after a failure too.
            GisMenuFlowTest.close();
        }
    }

    /**
     * A file of cells without boundary-condition lines imported through the wizard reports ERROR
     * 17953 and 17954 once; the basin's own HDF file, written by the import, reads back without them.
     */
    @Test
    void meshWithoutBoundaryLinesIsReportedOnceAndKeptWithoutThem(@TempDir Path dir) throws Exception {
        // Same setup as the import test, but the source is a file of cells prepared here rather
        // than by WindowsHdfImportTest.write.
        Project project = BasinEditsAndImportsTest.start(dir);
        try {
            Basin basin = BasinEditsAndImportsTest.basin(project, dir).acquire();
            basin.getSpatialProperties().setCoordinateSystem(ProjectionNames.toWkt(32615));
            SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
            String source = dir.resolve("cells.hdf").toString();
            // A SubbasinReader aimed at the source path, with subbasin name Area 1, the given
            // projection and geoSig 2, is fed WindowsHdfImportTest's area. This prepares the file
            // that the wizard then imports.
            SubbasinReader.builder().file(source).subbasinName("Area 1").projection("UTM 15N").geoSig(2).build()
                    .readSettings(WindowsHdfImportTest.area());
            HdfImportDialog steps = wizard();
            // Both the clicks and the wait for Finish sit inside ErrorLog.during, so messages
            // logged by Finish's work are captured as well.
            List<String> imported = ErrorLog.during(() -> {
                SwingUtilities.invokeAndWait(() -> {
                    field(steps).setText(source);
                    JButton next = button(steps, Messages.getString("ImportHdfWiz_Next"));
                    next.doClick();
                    next.doClick();
                    next.doClick();
                });
                SwingUtilities.invokeLater(button(steps, Messages.getString("ImportHdfWiz_Finish"))::doClick);
                // Waits up to 60 s for two things together: the dialog gone and the transform
                // switched. Waiting for only the first could check the transform too early.
                waitFor(() -> !steps.isShowing() && TransformMethod.TWO_D_DIFFUSION_WAVE.equals(sub.getTransformMethod()));
                return null;
            });
            // Keeps only messages that begin with "ERROR 1795" and sorts them, so their order does
            // not matter. Exactly one of each is expected; a repeated report would make the list
            // longer and fail the check.
            assertEquals(List.of("ERROR 17953: " + source, "ERROR 17954: " + source),
                    imported.stream().filter(e -> e.startsWith("ERROR 1795")).sorted().toList());
            // The discretization's path is the basin's own HDF file, which the import wrote.
            String own = sub.getDiscretization().getPath();
            // Reads the cells and faces of that file into a fresh GeometryModel named after the
            // subbasin, with area and subbasin both set to its name. Any "ERROR 1795" message
            // logged during this reread fails the test.
            List<String> reread = ErrorLog.during(() -> {
                GeometryModel back = new GeometryModel(sub.getName());
                GeometryReader reader = GeometryReader.createBuilder().file(own).area(sub.getName())
                        .subbasinName(sub.getName()).build();
                reader.readCells(back);
                reader.readFaces(back);
                return back;
            });
            assertTrue(reread.stream().noneMatch(e -> e.startsWith("ERROR 1795")), own + " " + reread);
        } finally {
            GisMenuFlowTest.close();
        }
    }

    /**
     * Back from the area card to the file card and another file typed (its area "Area 2" of the
     * same two cells): Next to the area card lists "Area 2" with its 2 cells, not the first file's
     * "Area 1".
     */
    @Test
    void areaCardListsTheFileTypedAfterGoingBack(@TempDir Path dir) throws Exception {
        // Same setup, with two source files whose areas differ only in name.
        Project project = BasinEditsAndImportsTest.start(dir);
        try {
            BasinEditsAndImportsTest.basin(project, dir).acquire().getSpatialProperties()
                    .setCoordinateSystem(ProjectionNames.toWkt(32615));
            String first = WindowsHdfImportTest.write(dir.resolve("ras.hdf").toString());
            // The second model, Area 2, takes Area 1's mesh geometry, bathymetry and relabelled
            // parameter set, so it has the same two cells under a new name.
            GeometryModel one = WindowsHdfImportTest.area();
            GeometryModel two = new GeometryModel("Area 2");
            two.putMeshGeometry("Area 2", one.getMeshGeometry("Area 1"));
            two.putMeshBathymetry("Area 2", one.getMeshBathymetry("Area 1"));
            ParameterSet settings = one.getParameterSet("Area 1");
            settings.setLabel("Area 2");
            two.putParameterSet("Area 2", settings);
            String second = dir.resolve("other.hdf").toString();
            // Prepares the second file the same way the previous test prepares its source, but
            // from the Area 2 model.
            SubbasinReader.builder().file(second).subbasinName("Area 2").projection("UTM 15N").geoSig(2).build()
                    .readSettings(two);
            HdfImportDialog steps = wizard();
            // A one-element array carries the table found on the event thread back out of the
            // lambda.
            JTable[] areas = new JTable[1];
            // In one event-thread block: three Next clicks reach the area card, three Back clicks
            // return to the file card, the second path is typed, and three Next clicks reach the
            // area card again.
            SwingUtilities.invokeAndWait(() -> {
                field(steps).setText(first);
                JButton next = button(steps, Messages.getString("ImportHdfWiz_Next"));
                next.doClick();
                next.doClick();
                next.doClick();
                JButton back = button(steps, Messages.getString("ImportHdfWiz_Back"));
                back.doClick();
                back.doClick();
                back.doClick();
                field(steps).setText(second);
                next.doClick();
                next.doClick();
                next.doClick();
                areas[0] = areaTable(steps);
            });
            // Row 0 must hold the second file's name and its cell count, compared as the strings
            // "Area 2" and "2".
            assertEquals(List.of("Area 2", "2"), List.of(areas[0].getValueAt(0, 0), areas[0].getValueAt(0, 1)));
        } finally {
            GisMenuFlowTest.close();
        }
    }

    /** View > Toolbars > 2D, View > Map, the 2-D toolbar's import tool: the wizard that opens. */
    private static HdfImportDialog wizard() throws Exception {
        // The toolbar entry is a toggle, so it is clicked only when it is not selected. A click on
        // a selected entry would hide the toolbar.
        JMenuItem toolbar = BasinEditsAndImportsTest.item(Messages.getString("VM_Toolbars_TwoD_L"));
        SwingUtilities.invokeAndWait(() -> {
            if (!toolbar.isSelected()) {
                toolbar.doClick();
            }
        });
        // Opens the map through the View menu's entry, found by its action name in the main menu
        // bar.
        SwingUtilities.invokeAndWait(GisMenuFlowTest.item(Hms.hmsFrame().getJMenuBar(), "ViewMapAction")::doClick);
        JButton[] tool = new JButton[1];
        // The condition stores the button it finds in tool[0]. Polling stops once a button exists
        // and is enabled.
        waitFor(() -> (tool[0] = importTool(Hms.hmsFrame())) != null && tool[0].isEnabled());
        // Posted with invokeLater, so this thread can go on and look for the wizard while the
        // click runs.
        SwingUtilities.invokeLater(tool[0]::doClick);
        HdfImportDialog[] wizard = new HdfImportDialog[1];
        // Scans every window on each poll and keeps the last HdfImportDialog that is showing. A
        // value found earlier is kept when later windows do not match.
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                wizard[0] = w instanceof HdfImportDialog d && d.isShowing() ? d : wizard[0];
            }
            return wizard[0] != null;
        });
        return wizard[0];
    }

    /** Waits up to 60 s for the condition. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 600 times at 100 ms and returns quietly on timeout. Callers make their own
        // assertions afterwards.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    /**
     * Searches the container's components depth-first for a JButton whose action is an
     * ImportHdfAction. It returns the first one in component order, or null if there is none.
     */
    private static JButton importTool(Container c) {
        for (Component k : c.getComponents()) {
            JButton found = k instanceof JButton b && b.getAction() instanceof ImportHdfAction ? b
                    : k instanceof Container inner ? importTool(inner) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The 2-D area card's table (name, cell count, boundary line count). */
    private static JTable areaTable(Container c) {
        for (Component k : c.getComponents()) {
            JTable found = k instanceof JTable t && t.getColumnCount() == 3 ? t : k instanceof Container inner ? areaTable(inner) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first JTextField found depth-first. The tests rely on the file card's path field
     * being that first field.
     */
    private static JTextField field(Container c) {
        for (Component k : c.getComponents()) {
            JTextField found = k instanceof JTextField f ? f : k instanceof Container inner ? field(inner) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first JButton found depth-first whose text equals the given text exactly. The
     * callers pass labels from Messages, so they match the localized buttons.
     */
    private static JButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            JButton found = k instanceof JButton b && text.equals(b.getText()) ? b
                    : k instanceof Container inner ? button(inner, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
