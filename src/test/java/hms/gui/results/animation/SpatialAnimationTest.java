package hms.gui.results.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;
import hms.Hms;
import hms.MainWindowFlowTest;
import hms.a.e.raster.TiffWriter;
import hms.core.gis.BasinProcessor;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.gui.DialogAnswers;
import hms.gui.UserPreferences;
import hms.gui.actions.SpatialAnimationAction;
import hms.map.MapFrame;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Reach;
import hms.model.basin.RouteMethod;
import hms.model.basin.SubbasinElement;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.frequency.PrecipComputation;
import hms.model.project.ControlHandle;
import hms.tasks.DelineateTask;
import hms.terrain.TerrainData;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.time.Duration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Results > Spatial Animation of a computed run on a delineated basin: the run's spatial results
 * reach the animation toolbar, whose variable plays on the basin's map step by step.
 */
class SpatialAnimationTest {

    @Test
    void computedRunPlaysOnTheBasinMap(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        try {
            Run run = delineatedRun(dir, "Anim");
            BasinModel proxy = Hms.hmsEngine().project().getBasinProxy("B1");
            SwingUtilities.invokeAndWait(() -> assertTrue(select(Hms.hmsFrame().getContentPane(), "Run 1")));
            assertEquals(0, run.compute());

            // the Results menu is rebuilt for the current compute elsewhere: its
            // Spatial Animation entry's action is run as the entry runs it
            SwingUtilities.invokeAndWait(() -> new SpatialAnimationAction().actionPerformed(null));
            AnimationToolbar toolbar = Hms.hmsFrame().getResultsToolbar();
            for (int i = 0; i < 50 && !(toolbar.isShowing() && toolbar.variableCombo.isEnabled()); i++) {
                Thread.sleep(100);
            }
            // a press on the variable combo lists the variables of the compute's spatial results
            SwingUtilities.invokeAndWait(() -> toolbar.variableCombo.dispatchEvent(new MouseEvent(toolbar.variableCombo,
                    MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
            assertTrue(((DefaultComboBoxModel<?>) toolbar.variableCombo.getModel()).getIndexOf("CUM_PRECIP") > 0);
            assertNotNull(Hms.hmsFrame().getActiveMapPanel());
            assertTrue(toolbar.isShowing());
            // the first animation of a basin asks to build its map tiles
            DialogAnswers tiles = DialogAnswers.start(JOptionPane.OK_OPTION);
            SwingUtilities.invokeLater(() -> toolbar.variableCombo.setSelectedItem("CUM_PRECIP"));
            assertTrue(tiles.finish());
            for (int i = 0; i < 100 && toolbar.animationModel.getStepCount() == 0; i++) {
                Thread.sleep(100);
            }
            // the steps are set early in the preparation on the event thread: it ends first
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(toolbar.timeSlider.isEnabled());
            // the legend spans the cumulative precipitation of the run: 5 + 10 + 15 mm at its end
            assertEquals(30.0, toolbar.animationModel.getMaxValue(), 1e-6);
            assertTrue(toolbar.animationModel.getMinValue() < 30.0);
            // the run's three hourly steps: 01:00 to 03:00
            assertEquals(60, toolbar.animationModel.getStepCount());
            assertEquals(new HecTime("01Jan2020", "0300").value() - new HecTime("01Jan2020", "0100").value(),
                    (int) Duration.between(toolbar.animationModel.getStartTime(), toolbar.animationModel.getEndTime()).toMinutes());
            SwingUtilities.invokeAndWait(toolbar::stepForward);
            SwingUtilities.invokeAndWait(toolbar::stepForward);
            MainWindowFlowTest.waitLong(() -> toolbar.timeSlider.getValue() == 2);
            assertEquals(2, toolbar.timeSlider.getValue());
            SwingUtilities.invokeAndWait(toolbar::stopAnimation);
            proxy.release();
        } finally {
            // the toolbar animates nothing more: it stays listening after its window is gone
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().getResultsToolbar().variableCombo.setSelectedIndex(0));
            UserPreferences.getInstance().setSpatialResultsToolbarShown(false);
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * A project of that name with a basin B1 delineated from a small terrain (its map open, no
     * routing in its reaches), a met model raining 5, 10 and 15 mm in the hours of the control
     * Jan, and the run Run 1 of them.
     */
    static Run delineatedRun(Path dir, String name) throws Exception {
        Project project = Hms.hmsEngine().createProject(name, dir.toString(), "");
        SpatialReference utm = new SpatialReference();
        utm.ImportFromEPSG(32615);
        GridDefinition grid = GridDefinition.builder().setOriginX(500000).setOriginY(4000300)
                .setDx(30).setDy(-30).setNx(10).setNy(10).setCrs(utm.ExportToWkt()).build();
        float[] dem = new float[100];
        for (int i = 0; i < 100; i++) {
            dem[i] = 100f + 2f * Math.abs(i % 10 - 5) + (9 - i / 10);
        }
        String input = dir.resolve("dem.tif").toString();
        try (TiffWriter writer = TiffWriter.create(input)) {
            writer.write(FloatRaster.builder().setGrid(grid).setBands(1).setData(dem).setNoData(-9999f).build());
        }
        TerrainData terrain = ModelRegistry.getDataAccess().createTerrain("Valley");
        terrain.setDirectory(dir.resolve("terrain").toString());
        terrain.setMetric();
        terrain.importTerrain(input, true);
        BasinModel proxy = project.createNewBasin("B1", "", false);
        Basin basin = proxy.acquire();
        basin.getTerrainReference().setName("Valley");
        basin.getSpatialProperties().setCoordinateSystem(terrain.getTerrainCrs());
        SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().addFrame(new MapFrame(proxy)));
        BasinProcessor processor = new BasinProcessor();
        processor.setBasinModel(basin);
        assertEquals(0, processor.fillSinks());
        assertEquals(0, processor.identifyStreams(0.0045, ""));
        DelineateTask task = new DelineateTask(Hms.hmsFrame());
        task.setBasin(proxy);
        assertEquals(0, task.execute());
        assertTrue(!basin.getElements(ElementType.SUBBASIN).isEmpty());
        // delineated reaches have a route whose data is still to be given: no routing here
        for (BasinElement4 reach : basin.getElements(ElementType.REACH)) {
            ((Reach) reach).setRouteMethod(RouteMethod.ROUTE_NONE);
        }

        HecTime start = new HecTime("01Jan2020", "0000");
        HecTime end = new HecTime("01Jan2020", "0300");
        MetModel met = new MetModel("Met");
        for (BasinElement4 element : basin.getElements(ElementType.SUBBASIN)) {
            MetDataset dataset = new MetDataset(met, (SubbasinElement) element);
            PrecipComputation rain = new PrecipComputation(2, dataset);
            dataset.setComputation(rain);
            met.addRecord(dataset);
            rain.getOutput().setTimeWindow(start, end, 60);
            for (int i = 1; i <= 3; i++) {
                rain.getOutput().setValue(i, 5.0 * i);
            }
        }
        project.addMetProxy(new MetProxy(met));
        ControlHandle control = project.createNewControl("Jan", "", false);
        control.setStartTime(start);
        control.setEndTime(end);
        control.setTimeInterval(60);
        project.saveControl();
        Run run = project.getRunManager().createRun("Run 1");
        run.setBasinName("B1");
        run.setMetName("Met");
        run.setControlName("Jan");
        MainWindowFlowTest.waitForRows("Run 1");
        return run;
    }

    /** Selects the row showing the text in a tree of the window, as the explorer's click does. */
    static boolean select(Container c, String text) {
        for (Component k : c.getComponents()) {
            if (k instanceof JTree tree) {
                for (int r = 0; r < tree.getRowCount(); r++) {
                    tree.expandRow(r);
                    if (String.valueOf(tree.getPathForRow(r).getLastPathComponent()).equals(text)) {
                        tree.setSelectionRow(r);
                        return true;
                    }
                }
            } else if (k instanceof Container inner && select(inner, text)) {
                return true;
            }
        }
        return false;
    }
}
