/*
 * Runs a gridded RHEM sediment compute through the running program and checks the load it gives
 * the subbasin. The steps go in order: gridded output is switched on in the settings dialog, then
 * a project is saved and reopened over hand-written basin and cell files, then precipitation and
 * SEDIMENT LOAD grids go into its store, then a met model, control and run are made. The erosion
 * method is chosen in the Area Editor before the compute, and the finally block restores the
 * gridded setting and closes the windows.
 */
package hms;

import static hms.MainWindowFlowTest.computeSelected;
import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.grid.GriddedData;
import hec.heclib.grid.SpecifiedGridInfo;
import hec.heclib.util.HecTime;
import hms.core.BasinFiles;
import hms.gui.ProgramSettingsDialog;
import hms.gui.combo.ErosionMethodCombo;
import hms.gui.editor.BasinElementEditor;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.SubbasinElement;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.data.DataEntry;
import hms.model.data.GridManager;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.TimeSeriesRecord;
import hms.model.element.Run;
import hms.model.met.MetModel;
import hms.model.met.frequency.GriddedPrecipitation;
import hms.model.met.frequency.PrecipMethod;
import hms.model.project.ControlHandle;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.ogr;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Gridded RHEM from the main window: gridded output turned on in Tools > Program Settings, a
 * subbasin whose two cells come from the basin's grid cell file given Gridded RHEM in the element
 * editor's erosion tab, and a met model of gridded precipitation, whose grid the run's output
 * grids lie on. Computed, the subbasin's load in each step is the sum of its cells' loads in the
 * SEDIMENT LOAD grids of the run's store.
 */
class GriddedRhemFlowTest {

    @Test
    void griddedRhemTakesItsCellsLoadsInARunFromTheMainWindow(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        ProgramSettings settings = Hms.hmsEngine().programSettings();
        // The gridded setting as found, restored in the finally block so later tests see the value
        // they started with.
        boolean gridded = settings.isGridded();
        // A one-slot array lets the finally block's lambda read an editor assigned later in the
        // try; it stays null if the test fails before the editor opens, which the finally checks.
        BasinElementEditor[] editor = new BasinElementEditor[1];
        try {
            // Tools > Program Settings: gridded output on
            SwingUtilities.invokeLater(deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("TM_Settings_L"))::doClick);
            ProgramSettingsDialog[] dialog = new ProgramSettingsDialog[1];
            waitFor(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof ProgramSettingsDialog d && d.isShowing()) {
                        dialog[0] = d;
                    }
                }
                return dialog[0] != null;
            });
            SwingUtilities.invokeAndWait(() -> {
                JCheckBox box = checkBox(dialog[0], Messages.getString("TM_Settings_Gridded"));
                box.setSelected(true);
                // find returns null once i passes the last button, and instanceof on null is
                // false, which ends the loop; OK is matched by its message text.
                for (int i = 0; find(dialog[0], AbstractButton.class, i) instanceof AbstractButton b; i++) {
                    if (Messages.getString("Global_OK").equals(b.getText())) {
                        b.doClick();
                        break;
                    }
                }
            });
            // waitFor gives up silently after 300 polls of 100 ms, so the assertion below is what
            // fails the test if the setting never takes.
            waitFor(settings::isGridded);
            assertTrue(settings.isGridded());

            Project project = Hms.hmsEngine().createProject("Rhem", dir.toString(), "");
            project.createNewBasin("Upper", "", false);
            ResultsReopenFlowTest.save();
            // The cell file gives S-1 two cells, at 0 40 and 1 40, the same pair the grid helper
            // writes values for.
            Files.writeString(dir.resolve("cells.mod"), String.join("\n",
                    "Subbasin: S-1", "     GridCell: 0 40 1.0 0.5", "     GridCell: 1 40 2.0 0.5", "End:", ""));
            // The basin file is overwritten after the save: it names the cell file, turns on
            // sediment routing and holds S-1 draining to Outlet.
            Files.writeString(dir.resolve("Upper.basin"), String.join("\n",
                    "Basin: Upper", "     Unit System: 2", "     Grid Cell File: cells.mod",
                    "     Enable Sediment Routing: Yes", "End:", "",
                    "Subbasin: S-1", "     Area: 1", "     Downstream: Outlet", "End:", "",
                    "Junction: Outlet", "End:", ""));
            // Reopened so the project reads the files just written; the returned project replaces
            // the one made above.
            project = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
            MainWindowFlowTest.waitForRows("Upper");
            // an hour of 2 MM on the grid's two cells; the loads: 2 and 6 tonnes, then 4 and 12
            String store = project.projectDSSFileName();
            grid(store, "/SHG/UPPER/PRECIPITATION///TEST/", "01Jan2020", "0000", "0030", 2f, 2f);
            grid(store, "/SHG/UPPER/PRECIPITATION///TEST/", "01Jan2020", "0030", "0100", 2f, 2f);
            // Load grids sit under the run's pathname; each step's subbasin load should be the sum
            // of the two cells: 2 + 6 = 8 for 00:00 to 00:30 and 4 + 12 = 16 for 00:30 to 01:00.
            grid(store, "//Upper/SEDIMENT LOAD///RUN:Run 1/", "01Jan2020", "0000", "0030", 2f, 6f);
            grid(store, "//Upper/SEDIMENT LOAD///RUN:Run 1/", "01Jan2020", "0030", "0100", 4f, 12f);
            GridManager records = ModelRegistry.getDataStore();
            // A precipitation entry named Rain, registered in the data store and pointed at the
            // first precipitation record; the met model below names the same grid.
            DataEntry rain = new DataEntry("Rain", "", GridType.PRECIPITATION, records);
            records.putGrid(rain);
            rain.setFileAndPathname(store, true, "/SHG/UPPER/PRECIPITATION/01JAN2020:0000/01JAN2020:0030/TEST/");
            BasinModel model = project.getBasinProxy("Upper");
            Basin basin = model.acquire();
            outline(dir, basin);
            MetModel met = project.createNewMet("Met", "", false).getModel();
            met.setUnitSystem(2);
            ((GriddedPrecipitation) met.setPrecipMethod(PrecipMethod.GRIDDED_PRECIP)).setGridName("Rain");
            ControlHandle control = project.createNewControl("Jan", "", false);
            control.setStartTime(new HecTime("01Jan2020", "0000"));
            control.setEndTime(new HecTime("01Jan2020", "0100"));
            // A 30-minute interval over one hour gives the two steps that match the two grid
            // windows.
            control.setTimeInterval(30);
            project.saveControl();
            Run run = project.getRunManager().createRun("Run 1");
            run.setBasinName("Upper");
            run.setMetName("Met");
            run.setControlName("Jan");

            // Parameters > Area Editor: the subbasin's erosion is Gridded RHEM
            editor[0] = ModifiedPulsEditorFlowTest.openAreaEditor();
            BasinElementEditor elements = editor[0];
            // S-1 is selected in the editor's first list on the event thread, so the erosion tab
            // below edits S-1.
            SwingUtilities.invokeAndWait(() -> ((JList<?>) find(elements, JList.class, 0)).setSelectedValue("S-1", false));
            SwingUtilities.invokeAndWait(() -> {
                // Walks the tabs and stops at the first one holding an ErosionMethodCombo; the
                // combo is given the method's display name, not the enum.
                for (int i = 0; i < elements.getTabs().getTabCount(); i++) {
                    if (find((Container) elements.getTabs().getComponentAt(i), ErosionMethodCombo.class, 0)
                            instanceof ErosionMethodCombo box) {
                        box.setSelectedItem(ErosionMethod.GRIDDED_RHEM.getDisplayName());
                        return;
                    }
                }
            });
            // Save hands the editor's choice to the element, which the assertion below reads back.
            SwingUtilities.invokeAndWait(elements::save);
            SubbasinElement sub = (SubbasinElement) basin.getElement("S-1");
            assertEquals(ErosionMethod.GRIDDED_RHEM, sub.getErosionMethod());

            computeSelected(run);
            assertEquals(0, run.getResult());
            TimeSeriesRecord load = sub.getSedimentLoad().getLoadSeries();
            // With the loads traced above, values 1 and 2 are expected to be 8 and 16.
            assertEquals(8.0, load.getValue(1), 1e-6);
            assertEquals(16.0, load.getValue(2), 1e-6);
            model.release();
        } finally {
            settings.setGridded(gridded);
            // Windows are disposed on the event thread; the editor's window only if the editor was
            // found and still sits in one.
            SwingUtilities.invokeAndWait(() -> {
                if (editor[0] != null && SwingUtilities.getWindowAncestor(editor[0]) != null) {
                    SwingUtilities.getWindowAncestor(editor[0]).dispose();
                }
                Hms.hmsFrame().dispose();
            });
        }
    }

    /**
     * Returns the first check box under c, depth first, whose text equals text, or null when none
     * does.
     */
    private static JCheckBox checkBox(Container c, String text) {
        for (int i = 0; find(c, JCheckBox.class, i) instanceof JCheckBox box; i++) {
            if (box.getText().equals(text)) {
                return box;
            }
        }
        return null;
    }

    /** A grid of the two cells (0,40) and (1,40), values in MM or tonnes, over the window. */
    private static void grid(String store, String pathname, String date, String from, String to, float first,
            float second) {
        // Each call writes one grid record to the store for the window from to to on date; units
        // are MM when the pathname contains PRECIP and TONNES otherwise, and first and second fill
        // the two cells in that order.
        GriddedData grid = new GriddedData();
        grid.setDSSFileName(store);
        grid.setPathname(pathname);
        HecTime start = new HecTime(date, from);
        HecTime end = new HecTime(date, to);
        grid.setGriddedTimeWindow(start, end);
        SpecifiedGridInfo info = new SpecifiedGridInfo();
        info.setCellInfo(0, 40, 2, 1, 1f);
        info.setDataUnits(pathname.contains("PRECIP") ? "MM" : "TONNES");
        info.setDataType(1);
        info.setGridTimes(start, end);
        grid.storeGriddedData(info, new float[] {first, second});
        grid.done();
    }

    /** The subbasin's outline on the basin map covers the two cells. */
    private static void outline(Path dir, Basin basin) throws Exception {
        // The polygon spans x 0 to 2 and y 40 to 41; OGR reads this GeoJSON and copies its one
        // layer into a SQLite datasource at the basin's database path, under the layer name
        // subbasin2d.
        Path json = dir.resolve("outline.geojson");
        Files.writeString(json, """
            {"type":"FeatureCollection","features":[{"type":"Feature","properties":{"name":"S-1"},
             "geometry":{"type":"Polygon","coordinates":[[[0,40],[2,40],[2,41],[0,41],[0,40]]]}}]}
            """);
        Path db = BasinFiles.databasePath(basin);
        // The database's folder may not exist yet, and the datasource is created inside it.
        Files.createDirectories(db.getParent());
        DataSource in = ogr.Open(json.toString());
        DataSource out = ogr.GetDriverByName("SQLite").CreateDataSource(db.toString());
        out.CopyLayer(in.GetLayer(0), "subbasin2d");
        // delete() releases each native datasource; out is released first, closing the SQLite file
        // that holds the copied layer.
        out.delete();
        in.delete();
    }
}
