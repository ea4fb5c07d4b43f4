package hms;

import static hms.MainWindowFlowTest.computeSelected;
import static hms.MainWindowFlowTest.deepItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.findButton;
import static hms.MainWindowFlowTest.waitFor;
import static hms.MetEditorFlowTest.choose;
import static hms.MetEditorFlowTest.editorOf;
import static hms.MetEditorFlowTest.enter;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecTime;
import hms.gui.editors.FrequencyPanel;
import hms.gui.editors.MetModelPanel;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.element.Run;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.frequency.ScsType;
import hms.model.project.ControlHandle;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Met model methods from the main window through a run, on a project the test makes with a met
 * model made in the window (it names no basin; its tables list the subbasins of the run's basin):
 * Parameters > Evapotranspiration > Monthly, enabled once the editor chooses the method, takes
 * the monthly values a simple canopy loses; a frequency storm with no area reduction runs with no
 * storm area.
 */
class MetRunFlowTest {

    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /** A project of a 1 KM2 subbasin (the block's lines added) over two days of hours: run "Run 1". */
    private static Run project(Path dir, String name, String... subbasin) throws Exception {
        Project project = Hms.hmsEngine().createProject(name, dir.toString(), "");
        project.createNewBasin("Upper", "", false);
        Files.writeString(new java.io.File(project.projectFileName()).getParentFile().toPath().resolve("Upper.basin"), String.join(System.lineSeparator(),
                "Basin: Upper", "     Unit System: 2", "End:", "", "Subbasin: S-1", "     Area: 1",
                "     Downstream: Outlet", String.join(System.lineSeparator(), subbasin), "End:", "",
                "Junction: Outlet", "End:", ""));
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("03Jan2020", "0000"));
        control.setTimeInterval(60);
        project.saveControl();
        project.createNewMet("Met", "", false).getModel().setUnitSystem(2);
        project.createNewMet("Other", "", false);
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        Thread.sleep(500);
        return run;
    }

    /** The volume (M3) leaving the outlet in the run computed from Compute > Compute Current. */
    private static double volume(Run run) throws Exception {
        computeSelected(run);
        BasinModel model = Hms.hmsEngine().project().getBasinProxy("Upper");
        try {
            hms.model.basin.Basin basin = model.acquire();
            double volume = 0.0;
            for (int period = 1; period <= 48; period++) {
                volume += basin.getElement("Outlet").getOutflow().getValue(period) * 3600.0;
            }
            return volume;
        } finally {
            model.release();
        }
    }

    /** Clicks the Parameters item (enabled once the met model is selected); the table window it opens. */
    private static JFrame openMetTable(String itemKey) throws Exception {
        JMenuItem item = deepItem(Hms.hmsFrame().getJMenuBar(), itemKey);
        waitFor(item::isEnabled);
        assertTrue(item.isEnabled(), itemKey);
        SwingUtilities.invokeAndWait(item::doClick);
        JFrame[] frame = new JFrame[1];
        waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof JFrame f && f.isShowing() && f.getTitle().endsWith("[Met]")) {
                    frame[0] = f;
                }
            }
            return frame[0] != null;
        });
        return frame[0];
    }

    /**
     * A 100 MM SCS storm on a full 4 MM canopy (crop coefficient 2): January's 31 MM at a pan
     * coefficient of 0.5 entered in the monthly table is 1 MM of evapotranspiration a day, so the
     * canopy holds back 23 / 24 MM of the storm's last 23 hours.
     */
    @Test
    void monthlyEvapotranspirationTakesItsMonthlyValues(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Evaporation", "     Canopy: Simple", "     Initial Canopy Storage Percent: 100",
                "     Canopy Storage Capacity: 4", "     Crop Coefficient: 2", "     Evapotranspiration: Wet and Dry Periods");
        MetModelPanel panel = editorOf("Met", null);
        choose(panel, 0, PrecipMethod.SCS_STORM);
        choose(panel, 10, ScsType.SCS_TYPE_II);
        enter(panel, 0, "100");
        choose(panel, 6, EvapotranspirationMethod.MONTHLY_EVAP);
        JFrame monthly = openMetTable("EtPM_TemperatureIndex_L");
        JTable table = (JTable) find(monthly.getContentPane(), JTable.class, 0);
        assertEquals(1, table.getRowCount());
        SwingUtilities.invokeAndWait(() -> {
            table.setValueAt("31", 0, 1);
            table.setValueAt("0.5", 0, 2);
            findButton(monthly.getContentPane(), Messages.get("Global_Apply")).doClick();
            monthly.dispose();
        });
        editorOf("Other", panel);
        assertEquals((100.0 - 23.0 / 24.0) * 1000.0, volume(run), 1e-6);
    }

    /**
     * A frequency storm chosen in the editor, applied with TP-40 and a user storm area, then with no
     * area reduction (so no storm area is shown or needed): the 1-day depth of 120 MM (the shorter durations' depths in proportion) falls on the
     * subbasin, applied with no fault logged.
     */
    @Test
    void frequencyStormWithoutAreaReductionRuns(@TempDir Path dir) throws Exception {
        Run run = project(dir, "Frequency");
        choose(editorOf("Met", null), 0, PrecipMethod.FREQ_HYPOTHETICAL);
        // the storm's editor as the met model shows it when selected again
        MetModelPanel panel = editorOf("Met", editorOf("Other", null));
        waitFor(() -> find(panel, FrequencyPanel.class, 0) != null);
        FrequencyPanel storm = (FrequencyPanel) find(panel, FrequencyPanel.class, 0);
        java.util.List<java.util.logging.LogRecord> faults = new java.util.ArrayList<>();
        java.util.logging.Handler handler = new java.util.logging.Handler() {
            @Override
            public void publish(java.util.logging.LogRecord record) {
                if (record.getThrown() != null) {
                    faults.add(record);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        java.util.logging.Logger.getLogger("hms").addHandler(handler);
        try {
            // first TP-40 with a user storm area of 10, applied
            SwingUtilities.invokeAndWait(() -> {
                ((JComboBox<?>) find(storm, JComboBox.class, 4)).setSelectedItem(Messages.get("Frequency_AreaReduction_TP40TP49"));
                ((JComboBox<?>) find(storm, JComboBox.class, 5)).setSelectedItem(Messages.get("Frequency_StormAreaChoice_User"));
                ((javax.swing.JTextField) find(storm, javax.swing.JTextField.class, 1)).setText("10");
                storm.apply();
                ((JComboBox<?>) find(storm, JComboBox.class, 4)).setSelectedItem(Messages.get("Frequency_AreaReduction_None"));
            });
            hms.model.met.frequency.FrequencyHypotheticalMethod method = (hms.model.met.frequency.FrequencyHypotheticalMethod)
                    Hms.hmsEngine().project().getMetProxy("Met").getModel().getPrecipitation();
            assertTrue(method.isUserSpecifiedStormArea());
            assertEquals(10.0, method.getStormSize().doubleValue(), 1e-9);
            SwingUtilities.invokeAndWait(() -> {
                // the storm's intensity duration (its third choice) at the run's hour; area reduction (fifth) none
                ((JComboBox<?>) find(storm, JComboBox.class, 2)).setSelectedItem(Messages.get("Frequency_Duration_1hr"));
                assertEquals(Messages.get("Frequency_AreaReduction_None"), ((JComboBox<?>) find(storm, JComboBox.class, 4))
                        .getSelectedItem());
                JTable depths = (JTable) find(storm, JTable.class, 0);
                String[] mm = {"10", "15", "18", "24", "30", "38", "45", "60", "85", "120"};
                for (int r = 0; r < mm.length; r++) {
                    depths.setValueAt(mm[r], r, 1);
                }
            });
            editorOf("Other", panel);
        } finally {
            java.util.logging.Logger.getLogger("hms").removeHandler(handler);
        }
        assertTrue(faults.isEmpty(), faults.stream().map(r -> String.valueOf(r.getThrown())).toList().toString());
        assertEquals(120000.0, volume(run), 1e-6);
    }
}
