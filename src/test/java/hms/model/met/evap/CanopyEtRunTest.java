package hms.model.met.evap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hec.heclib.util.HecTime;
import hms.copy.ProjectSaveTask;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.met.MetElement;
import hms.model.met.MetModel;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.frequency.ScsType;
import hms.model.met.frequency.StormSource;
import hms.model.project.ControlHandle;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The met model's monthly average evapotranspiration reaches a subbasin's simple canopy in a run:
 * a full canopy of 4 MM on 1 KM2 under a 100 MM SCS storm (rain in every hour of its 24) passes
 * all the rain of the first hour and then each hour's rain less the hour's evapotranspiration it
 * made room for: 31 MM in January at a pan coefficient of 0.5 and a crop coefficient of 2 is
 * 1 MM a day, so 100 - 23 / 24 MM leave the subbasin. The monthly values come back from the met
 * file.
 */
public class CanopyEtRunTest {

    @TempDir
    Path dir;
    private Preferences node;
    private ProjectManager manager;

    /**
     * The met model's evapotranspiration monthly average for subbasin S-1: 31 MM of pan
     * evapotranspiration in each month at a pan coefficient of 0.5.
     */
    public static void monthlyPan(MetModel met) {
        met.setEvapotranspirationMethod(EvapotranspirationMethod.MONTHLY_EVAP);
        MonthlyValues monthly = new MonthlyValues("S-1");
        String[] rates = new String[12];
        String[] coefficients = new String[12];
        Arrays.fill(rates, "31");
        Arrays.fill(coefficients, "0.5");
        monthly.setRates(rates, 12);
        monthly.setCoefficients(coefficients, 12);
        MetElement element = new MetElement("S-1");
        element.setEvapData(monthly);
        met.addElement(element);
    }

    @BeforeEach
    void open() {
        node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
        manager = new ProjectManager(node);
    }

    @AfterEach
    void close() throws Exception {
        manager.setProject(null);
        ModelRegistry.setModel(null);
        node.removeNode();
    }

    @Test
    void canopyLosesThePotentialEvapotranspiration() throws Exception {
        assertEquals((100.0 - 23.0 / 24.0) * 1000.0, volume("4"), 1e-6);
    }

    /**
     * With no room in the canopy, a full simple surface of 10 MM gives up the hour's 1 / 24 MM of
     * evapotranspiration, refilled by each hour's rain of the storm: 1 MM of the 100 stays.
     */
    @Test
    void surfaceGivesTheEvapotranspirationTheCanopyCannot() throws Exception {
        assertEquals(99.0 * 1000.0, volume("0", "     Surface: Simple", "     Initial Surface Storage Percent: 100",
                "     Surface Storage Capacity: 10"), 1e-6);
    }

    /** The volume (M3) leaving the outlet in two days, the canopy of that capacity (MM), the lines added. */
    private double volume(String capacity, String... lines) throws Exception {
        Path folder = Files.createDirectories(dir.resolve("Et"));
        Project project = manager.createProject("Et", folder.toString(), "");
        project.createNewBasin("Upper", "", false);
        Files.writeString(folder.resolve("Upper.basin"), String.join(System.lineSeparator(),
                "Basin: Upper", "     Unit System: 2", "End:", "",
                "Subbasin: S-1", "     Area: 1", "     Downstream: Outlet",
                "     Canopy: Simple", "     Initial Canopy Storage Percent: 100", "     Canopy Storage Capacity: " + capacity,
                "     Crop Coefficient: 2", "     Evapotranspiration: Wet and Dry Periods", String.join(System.lineSeparator(), lines),
                "End:", "", "Junction: Outlet", "End:", ""));
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(new HecTime("01Jan2020", "0000"));
        control.setEndTime(new HecTime("03Jan2020", "0000"));
        control.setTimeInterval(60);
        project.saveControl();
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        MetModel met = project.createNewMet("Met", "", false).getModel();
        met.setUnitSystem(2);
        StormSource storm = (StormSource) met.setPrecipMethod(PrecipMethod.SCS_STORM);
        storm.setScsType(ScsType.SCS_TYPE_II);
        storm.getDepth().setValue(100.0);
        monthlyPan(met);
        assertEquals(0, new ProjectSaveTask(manager, false, project.getName(), project.getName()).call());

        manager.setProject(null);
        Project reopened = manager.openProject(new File(project.projectFileName()), new HashMap<>());
        MetModel again = reopened.getMetProxy("Met").getModel();
        assertEquals(EvapotranspirationMethod.MONTHLY_EVAP, again.getEvapotranspirationMethod());
        MonthlyValues read = (MonthlyValues) again.getElement("S-1").getEvapData();
        assertEquals(31.0, read.getRate(1).value(), 1e-12);
        assertEquals(0.5, read.getCoefficient(12).value(), 1e-12);

        BasinModel model = reopened.getBasinProxy("Upper");
        Basin basin = model.acquire();
        try {
            assertEquals(0, reopened.getRunManager().getRun("Run 1").compute());
            double volume = 0.0;
            for (int period = 1; period <= 48; period++) {
                volume += basin.getElement("Outlet").getOutflow().getValue(period) * 3600.0;
            }
            // 1,000 M3 for each MM on 1 KM2
            return volume;
        } finally {
            model.release();
        }
    }
}
