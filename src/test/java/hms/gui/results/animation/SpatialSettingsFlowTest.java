package hms.gui.results.animation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;
import hms.Hms;
import hms.MainWindowFlowTest;
import hms.ResultsReopenFlowTest;
import hms.gui.DialogAnswers;
import hms.gui.UserPreferences;
import hms.gui.actions.SpatialAnimationAction;
import hms.gui.actions.ViewMapAction;
import hms.map.MapView;
import hms.map.color.ColorRamp;
import hms.map.spatial.animation.AnimationSettings;
import hms.core.BasinFiles;
import hms.core.GeometryConverter;
import hms.discretization.CellRecord;
import hms.discretization.GridCell;
import hms.discretization.source.DiscretizationStore;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.SubbasinElement;
import hms.model.basin.type.FileDiscretization;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;
import hms.model.element.Run;
import hms.model.forecast.Forecast;
import hms.model.met.MetDataset;
import hms.model.met.MetRecord;
import hms.model.met.frequency.PrecipComputation;

import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.GeometryFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The legend and the Animation Settings dialog of a spatial results animation, as the animation toolbar shows them. */
class SpatialSettingsFlowTest {

    /** The toolbar animates nothing more (it stays listening after its window is gone), and the window closes. */
    @AfterEach
    void closeTheWindow() throws Exception {
        if (!GraphicsEnvironment.isHeadless()) {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().getResultsToolbar().variableCombo.setSelectedIndex(0));
            UserPreferences.getInstance().setSpatialResultsToolbarShown(false);
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    /**
     * A project saved before its run's first compute (its settings file holds 0 to 1), with a colour
     * file of incremental precipitation kept from an earlier compute (0 to 5 mm): the animation of
     * the run's incremental precipitation (5, 10 and 15 mm in its hours) has a legend that reaches
     * 15 mm, and the Animation Settings dialog shows that maximum.
     */
    @Test
    void settingsDialogShowsTheLegendsRange(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Run run = shownRun(dir, "Settings");
        SwingUtilities.invokeAndWait(() -> SpatialAnimationTest.select(Hms.hmsFrame().getContentPane(), "Run 1"));
        // File > Save
        ResultsReopenFlowTest.save();
        String colors = AnimationSettings.getXmlFilePath("INC_PRECIP");
        ColorRamp.builder(Paths.get(colors).getFileName().toString(), colors).minimum(0).maximum(5).opacity(0.5).save();
        AnimationToolbar toolbar = animate(run, "INC_PRECIP");
        for (int i = 0; i < 300 && toolbar.animationModel.getStepCount() == 0; i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        double legendMax = toolbar.animationModel.getColorManager().getScale().getValues().lastEntry().getValue();
        assertEquals(15.0, legendMax, 1e-6);
        // the toolbar's settings button
        SwingUtilities.invokeLater(() -> new AnimationSettingsAction(toolbar).actionPerformed(null));
        AnimationSettingsPanel[] panel = new AnimationSettingsPanel[1];
        for (int i = 0; i < 100 && panel[0] == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog dialog && dialog.isShowing()
                        && dialog.getContentPane().getComponentCount() > 0
                        && dialog.getContentPane().getComponent(0) instanceof AnimationSettingsPanel shown) {
                    panel[0] = shown;
                }
            }
        }
        assertNotNull(panel[0]);
        double[] shownMax = new double[1];
        SwingUtilities.invokeAndWait(() -> {
            shownMax[0] = panel[0].maxValueField.getValue();
            SwingUtilities.getWindowAncestor(panel[0]).dispose();
        });
        assertEquals(legendMax, shownMax[0], 1e-6);
        SwingUtilities.invokeAndWait(toolbar::stopAnimation);
    }

    /**
     * The delineated run with its last subbasin raining 10, 20 and 30 mm in its hours (the others
     * 5, 10 and 15): the legend of its cumulative precipitation spans every subbasin's, up to
     * 10 + 20 + 30 = 60 mm (the first subbasin's alone reach 5 + 10 + 15 = 30 mm).
     */
    @Test
    void legendSpansEverySubbasin(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Run run = shownRun(dir, "Subbasins");
        lastSubbasinRainsTwice();
        SwingUtilities.invokeAndWait(() -> SpatialAnimationTest.select(Hms.hmsFrame().getContentPane(), "Run 1"));
        AnimationToolbar toolbar = animate(run, "CUM_PRECIP");
        // the animation is prepared on the event thread once the tiles are (the model keeps an earlier test's steps)
        MainWindowFlowTest.waitLong(toolbar.timeSlider::isEnabled);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(60.0, toolbar.animationModel.getMaxValue(), 1e-6);
        SwingUtilities.invokeAndWait(toolbar::stopAnimation);
    }

    /**
     * The run computed again after its rain is doubled (10, 20 and 30 mm in its hours) while its
     * cumulative precipitation plays: the legend spans the new compute's, 10 + 20 + 30 = 60 mm, not
     * the first compute's 5 + 10 + 15 = 30 mm.
     */
    @Test
    void legendFollowsTheRunComputedAgain(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Run run = shownRun(dir, "Again");
        AnimationToolbar toolbar = playingThenRainDoubled(run);
        assertEquals(0, run.compute());
        for (int i = 0; i < 100 && toolbar.animationModel.getMaxValue() != 60.0; i++) {
            Thread.sleep(100);
        }
        assertEquals(60.0, toolbar.animationModel.getMaxValue(), 1e-6);
        SwingUtilities.invokeAndWait(toolbar::stopAnimation);
    }

    /**
     * Run 2 of the same basin and met computed after the rain is doubled (10, 20 and 30 mm in its
     * hours) and chosen in the compute tree while Run 1's cumulative precipitation plays: the
     * legend spans Run 2's, 10 + 20 + 30 = 60 mm, not Run 1's 5 + 10 + 15 = 30 mm.
     */
    @Test
    void legendFollowsTheRunChosen(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Run run = shownRun(dir, "Chosen");
        AnimationToolbar toolbar = playingThenRainDoubled(run);
        Run second = Hms.hmsEngine().project().getRunManager().createRun("Run 2");
        second.setBasinName("B1");
        second.setMetName("Met");
        second.setControlName("Jan");
        MainWindowFlowTest.waitForRows("Run 2");
        assertEquals(0, second.compute());
        SwingUtilities.invokeAndWait(() -> SpatialAnimationTest.select(Hms.hmsFrame().getContentPane(), "Run 2"));
        MainWindowFlowTest.waitFor(() -> ModelRegistry.getCurrentCompute() == second);
        for (int i = 0; i < 100 && toolbar.animationModel.getMaxValue() != 60.0; i++) {
            Thread.sleep(100);
        }
        assertEquals(60.0, toolbar.animationModel.getMaxValue(), 1e-6);
        SwingUtilities.invokeAndWait(toolbar::stopAnimation);
    }

    /** Run 1's cumulative precipitation playing with its legend at 5 + 10 + 15 = 30 mm, then the met model's rain doubled. */
    private static AnimationToolbar playingThenRainDoubled(Run run) throws Exception {
        SwingUtilities.invokeAndWait(() -> SpatialAnimationTest.select(Hms.hmsFrame().getContentPane(), "Run 1"));
        AnimationToolbar toolbar = animate(run, "CUM_PRECIP");
        MainWindowFlowTest.waitLong(toolbar.timeSlider::isEnabled);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(30.0, toolbar.animationModel.getMaxValue(), 1e-6);
        for (MetRecord record : Hms.hmsEngine().project().getMetProxy("Met").getModel().getRecords()) {
            PrecipComputation rain = (PrecipComputation) ((MetDataset) record).getComputation();
            for (int i = 1; i <= 3; i++) {
                rain.getOutput().setValue(i, 10.0 * i);
            }
        }
        return toolbar;
    }

    /**
     * The computed run renamed Run 9 from its popup in the compute tree: its Spatial Animation
     * offers the variables of its spatial results, kept under its new name.
     */
    @Test
    void renamedRunOffersItsVariables(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Run run = shownRun(dir, "Renamed");
        SwingUtilities.invokeAndWait(() -> SpatialAnimationTest.select(Hms.hmsFrame().getContentPane(), "Run 1"));
        assertEquals(0, run.compute());
        renamedOffersItsVariables("Run 1", "PE2_Popup_Run_Rename", "Run 9");
    }

    /**
     * A trial of the run (no observed flow: it computes the run once, then stops) renamed Fit to
     * Fitted from its popup: its Spatial Animation offers the variables of its spatial results, kept
     * under its new name (none were offered until it computed again).
     */
    @Test
    void renamedTrialOffersItsVariables(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        shownRun(dir, "Trial");
        Hms.hmsEngine().project().getOptimizationManager().createTrial("Fit", "Run 1", "Outlet").compute();
        renamedOffersItsVariables("Fit", "PE2_Popup_OptTrial_Rename", "Fitted");
    }

    /**
     * A forecast of the run's basin and met computed and chosen in the compute tree: its Spatial
     * Animation offers the variables of its spatial results and steps through them (none were
     * offered: a forecast wrote no spatial results); renamed Today to Tomorrow from its popup, they
     * are kept under its new name.
     */
    @Test
    void forecastAnimatesAndRenamedOffersItsVariables(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        shownRun(dir, "Forecast");
        Forecast forecast = Hms.hmsEngine().project().getForecastManager().createForecast("Today");
        forecast.setBasinName("B1");
        forecast.setMetName("Met");
        forecast.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0100"),
                new HecTime("01Jan2020", "0300"), 60);
        MainWindowFlowTest.waitForRows("Today");
        SwingUtilities.invokeAndWait(() -> SpatialAnimationTest.select(Hms.hmsFrame().getContentPane(), "Today"));
        MainWindowFlowTest.waitFor(() -> ModelRegistry.getCurrentCompute() == forecast);
        AnimationToolbar toolbar = animate(forecast, "CUM_PRECIP");
        MainWindowFlowTest.waitLong(toolbar.timeSlider::isEnabled);
        SwingUtilities.invokeAndWait(toolbar::stepForward);
        MainWindowFlowTest.waitLong(() -> toolbar.timeSlider.getValue() == 1);
        assertEquals(1, toolbar.timeSlider.getValue());
        SwingUtilities.invokeAndWait(toolbar::stopAnimation);
        SwingUtilities.invokeAndWait(() -> toolbar.variableCombo.setSelectedIndex(0));
        renamedOffersItsVariables("Today", "PE2_Popup_ForecastAlt_Rename", "Tomorrow");
    }

    /** Renames the computed compute from its popup in the compute tree; its Spatial Animation offers cumulative precipitation. */
    private static void renamedOffersItsVariables(String name, String item, String target) throws Exception {
        JTree computes = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        SwingUtilities.invokeAndWait(() -> ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes)).setSelectedIndex(1));
        DialogAnswers answers = DialogAnswers.start(target);
        MainWindowFlowTest.popup(computes, name, item);
        assertTrue(answers.finish());
        MainWindowFlowTest.waitForRows(target);
        SwingUtilities.invokeAndWait(() -> SpatialAnimationTest.select(Hms.hmsFrame().getContentPane(), target));
        MainWindowFlowTest.waitFor(() -> ModelRegistry.getCurrentCompute() != null && target.equals(ModelRegistry.getCurrentCompute().getName()));
        SwingUtilities.invokeAndWait(() -> new SpatialAnimationAction().actionPerformed(null));
        AnimationToolbar toolbar = Hms.hmsFrame().getResultsToolbar();
        MainWindowFlowTest.waitFor(() -> toolbar.isShowing() && toolbar.variableCombo.isEnabled());
        SwingUtilities.invokeAndWait(() -> toolbar.variableCombo.dispatchEvent(new MouseEvent(toolbar.variableCombo,
                MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        assertTrue(((DefaultComboBoxModel<?>) toolbar.variableCombo.getModel()).getIndexOf("CUM_PRECIP") > 0);
    }

    /**
     * The basin map closed and opened again (View > Map) while the run's cumulative precipitation
     * is chosen: the animation plays on the new map, its steps drawn there without fault.
     */
    @Test
    void animationFollowsTheReopenedMap(@TempDir Path dir) throws Exception {
        AnimationToolbar toolbar = runOneAnimated(dir, "Reopened");
        SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().getActiveMapFrame().doDefaultCloseAction());
        SwingUtilities.invokeAndWait(() -> SpatialAnimationTest.select(Hms.hmsFrame().getContentPane(), "B1"));
        SwingUtilities.invokeAndWait(() -> new ViewMapAction().actionPerformed(null));
        MainWindowFlowTest.waitLong(toolbar.timeSlider::isEnabled);
        SwingUtilities.invokeAndWait(() -> { });
        // each step waits for its frame to be rendered, so that it is drawn
        for (int i = 1; i <= 2; i++) {
            SwingUtilities.invokeAndWait(toolbar::stepForward);
            Thread.sleep(500);
        }
        MainWindowFlowTest.waitLong(() -> toolbar.timeSlider.getValue() == 2);
        assertEquals(2, toolbar.timeSlider.getValue());
        SwingUtilities.invokeAndWait(toolbar::stopAnimation);
    }

    /** A project of that name whose Run 1 is chosen in the compute tree, its cumulative precipitation animated. */
    private static AnimationToolbar runOneAnimated(Path dir, String name) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Run run = shownRun(dir, name);
        SwingUtilities.invokeAndWait(() -> SpatialAnimationTest.select(Hms.hmsFrame().getContentPane(), "Run 1"));
        AnimationToolbar toolbar = animate(run, "CUM_PRECIP");
        MainWindowFlowTest.waitLong(toolbar.timeSlider::isEnabled);
        return toolbar;
    }

    /**
     * Run 1 deleted from its popup in the compute tree while its cumulative precipitation is shown:
     * the toolbar offers its "none" entry alone (1 item, not the deleted run's 7) and its steps are
     * off, so the deleted run's frames are no longer stepped on the map.
     */
    @Test
    void deletedRunLeavesNothingToAnimate(@TempDir Path dir) throws Exception {
        deletedLeavesNothingToAnimate(runOneAnimated(dir, "Deleted"), "Run 1", "PE2_Popup_Run_Delete");
    }

    /**
     * A forecast of the run's basin and met and an uncertainty analysis (2 samples) of the run, each
     * computed, chosen in the compute tree with its cumulative precipitation shown, then deleted
     * from its popup: each time the toolbar offers its "none" entry alone (1 item, not the
     * deleted compute's 7) and its steps are off.
     */
    @Test
    void deletedForecastAndAnalysisLeaveNothingToAnimate(@TempDir Path dir) throws Exception {
        AnimationToolbar toolbar = runOneAnimated(dir, "DeletedOthers");
        Forecast forecast = Hms.hmsEngine().project().getForecastManager().createForecast("Today");
        forecast.setBasinName("B1");
        forecast.setMetName("Met");
        forecast.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0100"),
                new HecTime("01Jan2020", "0300"), 60);
        assertEquals(0, forecast.compute());
        Hms.hmsEngine().project().getMonteCarloManager().createAnalysis("Spread", "Run 1", "Outlet").setTimeout(2);
        assertEquals(0, Hms.hmsEngine().project().getMonteCarloManager().getAnalysis("Spread").compute());
        for (String[] compute : new String[][] { { "Today", "PE2_Popup_ForecastAlt_Delete" }, { "Spread", "PE2_Popup_UncertaintyAnalysis_Delete" } }) {
            MainWindowFlowTest.waitForRows(compute[0]);
            SwingUtilities.invokeAndWait(() -> SpatialAnimationTest.select(Hms.hmsFrame().getContentPane(), compute[0]));
            MainWindowFlowTest.waitFor(() -> ModelRegistry.getCurrentCompute() != null && compute[0].equals(ModelRegistry.getCurrentCompute().getName()));
            SwingUtilities.invokeAndWait(() -> toolbar.variableCombo.dispatchEvent(new MouseEvent(toolbar.variableCombo,
                    MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
            SwingUtilities.invokeAndWait(() -> toolbar.variableCombo.setSelectedItem("CUM_PRECIP"));
            MainWindowFlowTest.waitLong(toolbar.timeSlider::isEnabled);
            deletedLeavesNothingToAnimate(toolbar, compute[0], compute[1]);
        }
    }

    /** Deletes the animated compute from its popup in the compute tree: the toolbar offers "none" alone, its steps off. */
    private static void deletedLeavesNothingToAnimate(AnimationToolbar toolbar, String name, String item) throws Exception {
        JTree computes = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        SwingUtilities.invokeAndWait(() -> ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes)).setSelectedIndex(1));
        DialogAnswers answers = DialogAnswers.start(JOptionPane.YES_OPTION);
        MainWindowFlowTest.popup(computes, name, item);
        assertTrue(answers.finish());
        for (int i = 0; i < 30 && toolbar.timeSlider.isEnabled(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, toolbar.variableCombo.getItemCount());
        assertFalse(toolbar.timeSlider.isEnabled());
    }

    /**
     * Run 2 of the same basin and met chosen in the compute tree while Run 1's cumulative
     * precipitation is chosen and the basin map closed: no fault, the steps stay off, and on the map
     * opened next (View > Map) the second step's frame is drawn over the basin.
     */
    @Test
    void runChosenWithTheMapClosedAnimatesOnTheNextMap(@TempDir Path dir) throws Exception {
        AnimationToolbar toolbar = runOneAnimated(dir, "Closed");
        Run second = Hms.hmsEngine().project().getRunManager().createRun("Run 2");
        second.setBasinName("B1");
        second.setMetName("Met");
        second.setControlName("Jan");
        MainWindowFlowTest.waitForRows("Run 2");
        assertEquals(0, second.compute());
        SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().getActiveMapFrame().doDefaultCloseAction());
        Throwable[] failed = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed[0] = e);
        try {
            SwingUtilities.invokeAndWait(() -> SpatialAnimationTest.select(Hms.hmsFrame().getContentPane(), "Run 2"));
            MainWindowFlowTest.waitFor(() -> ModelRegistry.getCurrentCompute() == second);
            // the toolbar's later calls on the event thread (the compute's, its state's, the tiles') have run
            for (int i = 0; i < 4; i++) {
                SwingUtilities.invokeAndWait(() -> { });
            }
            // with no map the steps stay off
            assertFalse(toolbar.timeSlider.isEnabled());
            SwingUtilities.invokeAndWait(() -> SpatialAnimationTest.select(Hms.hmsFrame().getContentPane(), "B1"));
            SwingUtilities.invokeAndWait(() -> new ViewMapAction().actionPerformed(null));
            MainWindowFlowTest.waitLong(toolbar.timeSlider::isEnabled);
            MainWindowFlowTest.waitForTasks();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(failed[0] == null, String.valueOf(failed[0]));
        SwingUtilities.invokeAndWait(toolbar::stepForward);
        SwingUtilities.invokeAndWait(toolbar::stepForward);
        MainWindowFlowTest.waitLong(() -> toolbar.timeSlider.getValue() == 2);
        // the map painted at the second step differs from its basin drawn alone: the frame is over it
        boolean[] drawn = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            MapView map = Hms.hmsFrame().getActiveMapPanel();
            BufferedImage basin = map.getBackgroundLayer().getCachedImage();
            BufferedImage shown = new BufferedImage(basin.getWidth(), basin.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = shown.createGraphics();
            map.paint(g);
            g.dispose();
            for (int x = 0; x < basin.getWidth() && !drawn[0]; x++) {
                for (int y = 0; y < basin.getHeight() && !drawn[0]; y++) {
                    drawn[0] = basin.getRGB(x, y) != shown.getRGB(x, y);
                }
            }
        });
        assertTrue(drawn[0]);
        SwingUtilities.invokeAndWait(toolbar::stopAnimation);
    }

    /**
     * The delineated run with its last subbasin raining 10, 20 and 30 mm in its hours (the others
     * 5, 10 and 15), its cumulative precipitation shown at 03:00 (60 mm there, 30 mm in the
     * others); that subbasin renamed A from its explorer popup and the run computed again: the
     * same values, so its cells show the same colour as before (the tiles built before the rename
     * are kept), and not the 30 mm colour of the first subbasin.
     */
    @Test
    void renamedSubbasinKeepsItsColours(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Run run = shownRun(dir, "ElementRename");
        lastSubbasinRainsTwice();
        Basin basin = Hms.hmsEngine().project().getBasinProxy("B1").getModel();
        List<BasinElement4> subbasins = basin.getElements(ElementType.SUBBASIN);
        String last = subbasins.get(subbasins.size() - 1).getName();
        Coordinate wet = BasinFiles.geometryOf(basin, last).getInteriorPoint().getCoordinate();
        Coordinate dry = BasinFiles.geometryOf(basin, subbasins.get(0).getName()).getInteriorPoint().getCoordinate();
        SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().getActiveMapPanel().setNameLabelsShown(false));
        SwingUtilities.invokeAndWait(() -> SpatialAnimationTest.select(Hms.hmsFrame().getContentPane(), "Run 1"));
        AnimationToolbar toolbar = animate(run, "CUM_PRECIP");
        int[] before = colorsAtTheEnd(toolbar, wet, dry);
        assertTrue(before[0] != before[1]);
        SwingUtilities.invokeAndWait(toolbar::stopAnimation);
        SwingUtilities.invokeAndWait(() -> toolbar.variableCombo.setSelectedIndex(0));
        JTree tree = (JTree) MainWindowFlowTest.find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        SwingUtilities.invokeAndWait(() -> ((JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, tree)).setSelectedIndex(0));
        DialogAnswers answers = DialogAnswers.start("A");
        MainWindowFlowTest.popup(tree, last, hms.Messages.getString("PE1_Popup_Subbasin_Rename"));
        assertTrue(answers.finish());
        MainWindowFlowTest.waitFor(() -> basin.getElement("A") != null);
        SwingUtilities.invokeAndWait(() -> SpatialAnimationTest.select(Hms.hmsFrame().getContentPane(), "Run 1"));
        // the tiles of the basin are kept: no question
        assertEquals(0, run.compute());
        SwingUtilities.invokeAndWait(() -> new SpatialAnimationAction().actionPerformed(null));
        MainWindowFlowTest.waitLong(() -> toolbar.isShowing() && toolbar.variableCombo.isEnabled());
        SwingUtilities.invokeAndWait(() -> toolbar.variableCombo.dispatchEvent(new MouseEvent(toolbar.variableCombo,
                MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        SwingUtilities.invokeAndWait(() -> toolbar.variableCombo.setSelectedItem("CUM_PRECIP"));
        int[] after = colorsAtTheEnd(toolbar, wet, dry);
        assertEquals(before[0], after[0]);
        assertEquals(before[1], after[1]);
        SwingUtilities.invokeAndWait(toolbar::stopAnimation);
        MainWindowFlowTest.waitForTasks();
    }

    /**
     * The delineated run with its first subbasin discretized File-Specified with one 30 by 30 M cell
     * at its interior point and its last one lumped, each raining 5, 10 and 15 mm in its hours: at
     * 03:00 the cumulative precipitation is 30 mm in both, so the lumped subbasin's interior shows
     * the colour of the cell (it is drawn beside the gridded one).
     */
    @Test
    void lumpedSubbasinBesideACellFileIsDrawn(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Run run = shownRun(dir, "Mixed");
        Basin basin = Hms.hmsEngine().project().getBasinProxy("B1").getModel();
        List<BasinElement4> subbasins = basin.getElements(ElementType.SUBBASIN);
        String first = subbasins.get(0).getName();
        Coordinate cell = BasinFiles.geometryOf(basin, first).getInteriorPoint().getCoordinate();
        Coordinate lumped = BasinFiles.geometryOf(basin, subbasins.get(subbasins.size() - 1).getName()).getInteriorPoint().getCoordinate();
        Path sqlite = dir.resolve("cells.sqlite");
        List<GridCell> cells = List.of(CellRecord.builder().setId(first).setColumn(0).setRow(0).setArea(0.0009).setElevation(100)
                .setWkb(GeometryConverter.toWkb(new GeometryFactory().toGeometry(new Envelope(cell.x - 15, cell.x + 15, cell.y - 15, cell.y + 15))))
                .setSpatialRefCode(32615).setX(cell.x).setY(cell.y).build());
        DiscretizationStore.builder().setDestination(sqlite.toString()).setCells(cells).setLayerName("discretization").build().write();
        ((SubbasinElement) subbasins.get(0)).setDiscretization(FileDiscretization.builder().setPath(sqlite.toString()).build());
        SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().getActiveMapPanel().setNameLabelsShown(false));
        SwingUtilities.invokeAndWait(() -> SpatialAnimationTest.select(Hms.hmsFrame().getContentPane(), "Run 1"));
        AnimationToolbar toolbar = animate(run, "CUM_PRECIP");
        int[] colors = colorsAtTheEnd(toolbar, lumped, cell);
        assertEquals(colors[1], colors[0]);
        SwingUtilities.invokeAndWait(toolbar::stopAnimation);
        MainWindowFlowTest.waitForTasks();
    }

    /** The map's colours at the two points once the animation is stepped to its third hour. */
    private static int[] colorsAtTheEnd(AnimationToolbar toolbar, Coordinate a, Coordinate b) throws Exception {
        MainWindowFlowTest.waitLong(toolbar.timeSlider::isEnabled);
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> new SecondaryActionListener(toolbar).actionPerformed(null));
        MainWindowFlowTest.waitLong(() -> toolbar.timeSlider.getValue() == toolbar.timeSlider.getMaximum());
        Thread.sleep(1000);
        int[] colors = new int[2];
        SwingUtilities.invokeAndWait(() -> {
            MapView map = Hms.hmsFrame().getActiveMapPanel();
            BufferedImage basin = map.getBackgroundLayer().getCachedImage();
            BufferedImage shown = new BufferedImage(basin.getWidth(), basin.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = shown.createGraphics();
            map.paint(g);
            g.dispose();
            colors[0] = shown.getRGB(map.getMapData().toPixelX(a.x), map.getMapData().toPixelY(a.y));
            colors[1] = shown.getRGB(map.getMapData().toPixelX(b.x), map.getMapData().toPixelY(b.y));
        });
        return colors;
    }

    /** The met model's last subbasin rains 10, 20 and 30 mm in the run's hours. */
    private static void lastSubbasinRainsTwice() {
        List<MetRecord> records = Hms.hmsEngine().project().getMetProxy("Met").getModel().getRecords();
        PrecipComputation rain = (PrecipComputation) ((MetDataset) records.get(records.size() - 1)).getComputation();
        for (int i = 1; i <= 3; i++) {
            rain.getOutput().setValue(i, 10.0 * i);
        }
    }

    /** The main window shown, with the delineated run of a new project of that name. */
    private static Run shownRun(Path dir, String name) throws Exception {
        Hms.main(new String[0]);
        for (int i = 0; i < 100 && !Hms.hmsFrame().isShowing(); i++) {
            Thread.sleep(100);
        }
        return SpatialAnimationTest.delineatedRun(dir, name);
    }

    /** Computes the run, opens its spatial animation and picks the variable (the tiles question answered OK). */
    private static AnimationToolbar animate(Run run, String variable) throws Exception {
        assertEquals(0, run.compute());
        SwingUtilities.invokeAndWait(() -> new SpatialAnimationAction().actionPerformed(null));
        AnimationToolbar toolbar = Hms.hmsFrame().getResultsToolbar();
        for (int i = 0; i < 300 && !(toolbar.isShowing() && toolbar.variableCombo.isEnabled()); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> toolbar.variableCombo.dispatchEvent(new MouseEvent(toolbar.variableCombo,
                MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        DialogAnswers tiles = DialogAnswers.start(JOptionPane.OK_OPTION);
        SwingUtilities.invokeLater(() -> toolbar.variableCombo.setSelectedItem(variable));
        assertTrue(tiles.finish());
        return toolbar;
    }
}
