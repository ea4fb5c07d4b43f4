package hms.model.met.frequency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hms.ParamRange;
import hms.copy.ProjectSaveTask;
import hms.core.BasinFiles;
import hms.model.GridListener;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;
import hms.model.met.MetComponent;
import hms.model.met.MetModel;
import hms.model.project.ControlHandle;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.Preferences;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.ogr;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The HMR 52 and standard project storms are saved in the met file and compute on a run's path: a
 * subbasin of 1 KM2 (a 1,000 M square on the basin map, drawn with five corners: the HMR 52
 * footprint leaves out rings of four) with no loss or transform gives its
 * precipitation as volume, 1,000 M3 for each MM.
 */
class StormRunTest {

    @TempDir
    Path dir;
    private Preferences node;
    private ProjectManager manager;
    private Project project;

    @BeforeEach
    void makeProject() throws Exception {
        node = Preferences.userRoot().node("hms-test-" + System.nanoTime());
        ModelRegistry.setModel(new GridListener(new ProgramSettings(node)));
        manager = new ProjectManager(node);
        project = manager.createProject("Alpha", dir.toString(), "");
        project.createNewBasin("Upper", "", false);
        Files.writeString(dir.resolve("Upper.basin"), String.join(System.lineSeparator(),
                "Basin: Upper", "     Unit System: 2", "End:", "",
                "Subbasin: S-1", "     Area: 1", "     Downstream: Outlet", "End:", "",
                "Junction: Outlet", "End:", ""));
        BasinModel saved = project.getBasinProxy("Upper");
        try {
            Basin basin = saved.acquire();
            Path json = dir.resolve("outline.geojson");
            Files.writeString(json, """
                {"type":"FeatureCollection","features":[{"type":"Feature","properties":{"name":"S-1"},
                 "geometry":{"type":"Polygon","coordinates":[[[0,0],[500,0],[1000,0],[1000,1000],[0,1000],[0,0]]]}}]}
                """);
            Path db = BasinFiles.databasePath(basin);
            Files.createDirectories(db.getParent());
            DataSource in = ogr.Open(json.toString());
            DataSource out = ogr.GetDriverByName("SQLite").CreateDataSource(db.toString());
            out.CopyLayer(in.GetLayer(0), "subbasin2d");
            out.delete();
            in.delete();
        } finally {
            saved.release();
        }
    }

    @AfterEach
    void close() throws Exception {
        manager.setProject(null);
        ModelRegistry.setModel(null);
        node.removeNode();
    }

    /** A run of the given hours at 60 minutes; the met model of the given precipitation method. */
    private MetModel metFor(int hours, PrecipMethod method) {
        ControlHandle control = project.createNewControl("Jan", "", false);
        HecTime start = new HecTime("01Jan2020", "0000");
        HecTime end = new HecTime(start);
        end.addMinutes(hours * 60);
        control.setStartTime(start);
        control.setEndTime(end);
        control.setTimeInterval(60);
        project.saveControl();
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("Upper");
        run.setMetName("Met");
        run.setControlName("Jan");
        MetModel met = project.createNewMet("Met", "", false).getModel();
        met.setUnitSystem(2);
        met.setPrecipMethod(method);
        return met;
    }

    /** Saves and reopens the project; the outlet's hourly flows (M3/S) of the reopened run. */
    private double[] reopenAndRun(int hours) throws Exception {
        assertEquals(0, new ProjectSaveTask(manager, false, "Alpha", "Alpha").call());
        manager.setProject(null);
        project = manager.openProject(new File(project.projectFileName()), new HashMap<>());
        BasinModel model = project.getBasinProxy("Upper");
        Basin basin = model.acquire();
        try {
            assertEquals(0, project.getRunManager().getRun("Run 1").compute());
            double[] flows = new double[hours];
            for (int period = 1; period <= hours; period++) {
                flows[period - 1] = basin.getElement("Outlet").getOutflow().getValue(period);
            }
            return flows;
        } finally {
            model.release();
        }
    }

    @Test
    void hmr52StormOverTheSubbasin() throws Exception {
        Hmr52Storm storm = (Hmr52Storm) metFor(72, PrecipMethod.HMR_52).getPrecipitation();
        storm.setParameter(StormParameter.CENTER_X_COORD, 500);
        storm.setParameter(StormParameter.CENTER_Y_COORD, 500);
        storm.setParameter(StormParameter.STORM_AREA, 1000);
        storm.setParameter(StormParameter.STORM_ORIENTATION, 90);
        storm.setParameter(StormParameter.PREFERRED_ORIENTATION, 90);
        // PMP depths (MM) at 10 and 10,000 MI2
        storm.setPmpDepths(10 * StormFootprint.KM2_PER_MI2, 300, 400, 500, 600, 700);
        storm.setPmpDepths(10000 * StormFootprint.KM2_PER_MI2, 100, 130, 170, 210, 250);

        double[] flows = reopenAndRun(72);
        assertEquals(500.0, assertInstanceOf(Hmr52Storm.class, project.getMetProxy("Met").getModel()
                .getPrecipitation()).getParameter(StormParameter.CENTER_X_COORD), 1e-9);
        // the subbasin lies within isohyet A (10 MI2): its 72-hour depth, 700 MM; the greatest
        // increment (the first 6 hours, 300 MM) falls in hours 37 to 42, 50 MM an hour
        assertEquals(700000.0, Arrays.stream(flows).sum() * 3600.0, 1e-6);
        assertEquals(50.0 * 1000.0 / 3600.0, flows[36], 1e-9);
        assertEquals(50.0 * 1000.0 / 3600.0, flows[41], 1e-9);
        // the 12 less 6-hour increment, 100 MM, second greatest, in hours 31 to 36
        assertEquals(100.0 / 6.0 * 1000.0 / 3600.0, flows[30], 1e-9);
    }

    @Test
    void standardProjectStormFromIndexPrecipitation() throws Exception {
        StandardProjectStorm storm = (StandardProjectStorm) metFor(96, PrecipMethod.STANDARD_PROJECT).getPrecipitation();
        storm.setIndexPrecipitationValue(new HecDouble(100.0));
        // 200 MI2, where the index precipitation is the 24-hour depth
        storm.setStormSizeValue(new HecDouble(200 * 2.589988110336));

        double[] flows = reopenAndRun(96);
        // 96 hours: 125 percent of the index; the greatest 6 hours (60 percent) are the third of
        // the third day, hours 61 to 66, 10 MM an hour
        assertEquals(125000.0, Arrays.stream(flows).sum() * 3600.0, 1.0);
        assertEquals(10.0 * 1000.0 / 3600.0, flows[60], 1e-4);
        // the first day, 96 less 72-hour depth, 4 MM, evenly
        assertEquals(4.0 / 24.0 * 1000.0 / 3600.0, flows[0], 1e-4);
    }

    /** A standard project storm read back from its met file tells its listeners of a later edit. */
    @Test
    void reopenedStandardProjectStormTellsItsListenersOfAnEdit() throws Exception {
        StandardProjectStorm storm = (StandardProjectStorm) metFor(96, PrecipMethod.STANDARD_PROJECT).getPrecipitation();
        storm.setIndexPrecipitationValue(new HecDouble(100.0));
        assertEquals(0, new ProjectSaveTask(manager, false, "Alpha", "Alpha").call());
        manager.setProject(null);
        project = manager.openProject(new File(project.projectFileName()), new HashMap<>());
        StandardProjectStorm read = assertInstanceOf(StandardProjectStorm.class,
                project.getMetProxy("Met").getModel().getPrecipitation());
        AtomicInteger told = new AtomicInteger();
        class Listener extends MetComponent implements ChangeListener {
            Listener() {
                super(read);
            }

            @Override
            public void stateChanged(ChangeEvent e) {
                told.incrementAndGet();
            }
        }
        Listener listener = new Listener();
        try {
            read.setIndexPrecipitationValue(new HecDouble(120.0));
            assertTrue(told.get() > 0);
        } finally {
            listener.release();
        }
    }

    /** A 5-hour area-dependent storm of 100 MM, linear pattern, at 2-hour steps: its last step holds the fifth hour. */
    @Test
    void areaDependentStormAtStepsThatDoNotDivideIt() {
        AreaDependentPattern pattern = new AreaDependentPattern(null) {
            @Override
            double cumulativePercent(double timePercent, double area) {
                return timePercent;
            }
        };
        pattern.setDuration("5");
        pattern.setDepth(new ParamRange(100.0));
        assertEquals(100.0, Arrays.stream(pattern.compute(120)).sum(), 1e-9);
    }

    /**
     * The HMR 52 storm of the first test at 12-hour steps keeps its 72-hour depth, 700 MM, and its
     * fourth step (hours 37 to 48) holds the greatest and third greatest increments, 300 + 50 MM.
     */
    @Test
    void hmr52StormAtTwelveHourSteps() throws Exception {
        Hmr52Storm storm = (Hmr52Storm) metFor(72, PrecipMethod.HMR_52).getPrecipitation();
        project.control().setTimeInterval(720);
        project.saveControl();
        storm.setParameter(StormParameter.CENTER_X_COORD, 500);
        storm.setParameter(StormParameter.CENTER_Y_COORD, 500);
        storm.setParameter(StormParameter.STORM_AREA, 1000);
        storm.setPmpDepths(10 * StormFootprint.KM2_PER_MI2, 300, 400, 500, 600, 700);
        storm.setPmpDepths(10000 * StormFootprint.KM2_PER_MI2, 100, 130, 170, 210, 250);

        double[] flows = reopenAndRun(6);
        assertEquals(700000.0, Arrays.stream(flows).sum() * 43200.0, 1e-6);
        assertEquals(350.0 * 1000.0 / 43200.0, flows[3], 1e-9);
    }

    /**
     * The storm above in SI units over a U.S. basin whose subbasin is 8 MI2: its footprint is 8 MI2
     * (it was taken as 8 KM2, wholly within isohyet A, 700 MM). Isohyet A (10 MI2, semi-axes 2.5 b
     * and b) covers the share f of the square of the ellipse's area within |x| <= sqrt(8) / 2; the
     * rest lies in ring B, whose depth leaves the PMP depth at 25 MI2 (log-area) over B.
     */
    @Test
    void hmr52StormOfAnSiMetModelOverAUsBasin() throws Exception {
        Files.writeString(dir.resolve("Upper.basin"), Files.readString(dir.resolve("Upper.basin"))
                .replace("Unit System: 2", "Unit System: 1").replace("Area: 1", "Area: 8"));
        Hmr52Storm storm = (Hmr52Storm) metFor(72, PrecipMethod.HMR_52).getPrecipitation();
        double area = StormFootprint.KM2_PER_MI2;
        storm.setParameter(StormParameter.CENTER_X_COORD, 500);
        storm.setParameter(StormParameter.CENTER_Y_COORD, 500);
        storm.setParameter(StormParameter.STORM_AREA, 1000 * area);
        storm.setParameter(StormParameter.STORM_ORIENTATION, 90);
        storm.setParameter(StormParameter.PREFERRED_ORIENTATION, 90);
        storm.setPmpDepths(10 * area, 300, 400, 500, 600, 700);
        storm.setPmpDepths(10000 * area, 100, 130, 170, 210, 250);
        double b = Math.sqrt(10.0 / (2.5 * Math.PI));
        double c = Math.sqrt(8.0) / 2.0 / (2.5 * b);
        double f = 2.0 * b * 2.5 * b * (c * Math.sqrt(1.0 - c * c) + Math.asin(c)) / 8.0;
        double ring = (25.0 * (700.0 - Math.log(2.5) / Math.log(1000.0) * 450.0) - 10.0 * 700.0) / 15.0;
        // CFS over an hour on 8 MI2 to inches
        assertEquals((f * 700.0 + (1.0 - f) * ring) / 25.4,
                Arrays.stream(reopenAndRun(72)).sum() * 3600.0 / (8 * 27878400.0 / 12.0), 0.01);
    }
}
