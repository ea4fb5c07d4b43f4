/*
 * Computes a run through the main window and reads back the stage series stored for a junction
 * whose stage is taken from a metric rating table. The basin is imported from text: one subbasin
 * with a recession baseflow drains into the junction. The control spans six hourly steps. Startup
 * and teardown are handed to MainWindowFlowTest's start and close.
 */
package hms;

import static hms.MainWindowFlowTest.computeSelected;
import static hms.ResultsUnitsFlowTest.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.io.TimeSeriesContainer;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.element.Run;
import hms.model.project.ControlHandle;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An element's stage from its rating table, computed with the run and stored in its basin's units. */
class StageRatingFlowTest {

    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    /**
     * A U.S. basin: a subbasin's constant 10 CFS baseflow reaches a junction whose table rates
     * 30 M at 0 M3/S to 40 M at 1 M3/S; 10 CFS are 10 * 0.3048^3 M3/S, so its stage is
     * 30 + 10 * 10 * 0.3048^3 M, stored in FT (/ 0.3048) at every step.
     */
    @Test
    void junctionStageIsInterpolatedFromItsRatingTableInFeet(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Rated", dir.toString(), "");
        TableData table = ModelRegistry.getPairedDataManager().createTable("Rating", PairedDataType.STAGE_FLOW_TABLE);
        // Stages 30 and 40 go with flows 0 and 1; the units set next make them M and M3/S.
        table.setValues(new HecDoubleArray(new double[] {30, 40}), new HecDoubleArray(new double[] {0, 1}));
        table.setUnits("M", "M3/S", false);
        // Unit System 1 marks the basin as U.S.; a recession factor of 1 keeps the baseflow at its
        // initial 10 on every step.
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(),
                "Basin: Upper", "     Unit System: 1", "End:", "",
                "Subbasin: S-1", "     Area: 1", "     Downstream: Outlet", "     Baseflow: Recession",
                "     Initial Discharge: 10", "     Recession Factor: 1", "     Threshold Flow: 0", "End:", "",
                "Junction: Outlet", "     Rating Table Name: Rating", "End:", "")).toString(), "Upper");
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        // The span 00:00 to 05:00 at 60 minutes includes both ends, which gives the six values
        // asserted below.
        control.setEndTime(new HecTime("01Jan2020", "0500"));
        control.setTimeInterval(60);
        project.saveControl();
        // The meteorologic model is set to unit system 1 as well, the same as the imported basin.
        project.createNewMet("Met", "", false).getModel().setUnitSystem(1);
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        computeSelected(run);
        // The test waits for background tasks to finish before the stored results are read.
        MainWindowFlowTest.waitForTasks();

        TimeSeriesContainer stage = stored(run, "/OUTLET/STAGE/");
        assertEquals("FT", stage.units);
        assertEquals(6, stage.numberValues);
        for (int i = 0; i < stage.numberValues; i++) {
            // 10 × 0.3048³ = 0.283168 M3/S; interpolating gives 30 + 10 × 0.283168 = 32.8317 M,
            // and 32.8317 / 0.3048 = 107.7155 FT.
            assertEquals((30 + 100 * Math.pow(0.3048, 3)) / 0.3048, stage.values[i], 1e-4);
        }
    }
}
