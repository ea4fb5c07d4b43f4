package hms;

import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.rows;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.gui.editors.FrequencyPanel;
import hms.gui.editors.HypotheticalStormPanel;
import hms.gui.editors.MetModelPanel;
import hms.model.Project;
import hms.model.data.DataEntry;
import hms.model.data.GridManager;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.dewpoint.DewPointMethod;
import hms.model.met.et.EtMethodType;
import hms.model.met.et.GriddedHamon;
import hms.model.met.evapotranspiration.EvapotranspirationMethod;
import hms.model.met.frequency.FrequencyHypotheticalMethod;
import hms.model.met.frequency.GagePrecip;
import hms.model.met.frequency.GriddedPrecipitation;
import hms.model.met.frequency.Hmr52Storm;
import hms.model.met.frequency.HypotheticalStorm;
import hms.model.met.frequency.InterpolatedPrecipController;
import hms.model.met.frequency.MetSimPrecipMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.frequency.ScsType;
import hms.model.met.frequency.StandardProjectStorm;
import hms.model.met.frequency.StormCharacteristic;
import hms.model.met.frequency.StormParameter;
import hms.model.met.frequency.StormSource;
import hms.model.met.gage.PrecipGageSet;
import hms.model.met.humidity.GridDewPointMet;
import hms.model.met.radiation.bristowcampbell.BristowCampbellRadiation;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.RadiationSource;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.model.met.snow.SnowMethod;
import hms.model.met.snow.TemperatureIndexModel;
import hms.model.met.temperature.MetMethodType;
import hms.model.met.wind.InterpolatedWindController;
import hms.model.met.wind.WindMethod;
import hms.terrain.interpolation.InterpolationMethod;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A met model selected in the explorer shows its editor (MetModelPanel): the precipitation, air
 * temperature (with its grid), shortwave radiation (with its settings) and snowmelt methods chosen
 * there are set on the model, the
 * frequency storm's editor shows below them once that method is chosen, and File > Save keeps the
 * choices through a reopen.
 */
class MetEditorFlowTest {

    @BeforeAll
    static void start() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        Hms.main(new String[0]);
        waitFor(() -> Hms.hmsFrame().isShowing());
        SwingUtilities.invokeAndWait(() -> { });
    }

    @AfterAll
    static void close() throws Exception {
        if (Hms.hmsFrame() != null) {
            SwingUtilities.invokeAndWait(() -> Hms.hmsFrame().dispose());
        }
    }

    @SuppressWarnings("unchecked")
    static <E> void choose(MetModelPanel panel, int index, E value) throws Exception {
        waitFor(() -> find(panel, JComboBox.class, index) != null);
        JComboBox<E> combo = (JComboBox<E>) find(panel, JComboBox.class, index);
        SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(value));
    }

    @Test
    void methodsChosenInTheEditorAreSaved(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Choices", dir.toString(), "");
        GridManager grids = ModelRegistry.getDataStore();
        grids.putGrid(new DataEntry("Air", "", GridType.TEMPERATURE, grids));
        project.createNewMet("Met", "", false);
        MainWindowFlowTest.waitForRows("Met");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Met"));
        waitFor(() -> find(Hms.hmsFrame().getContentPane(), MetModelPanel.class, 0) != null);
        MetModelPanel panel = (MetModelPanel) find(Hms.hmsFrame().getContentPane(), MetModelPanel.class, 0);
        assertNotNull(panel);

        choose(panel, 0, PrecipMethod.FREQ_HYPOTHETICAL);
        choose(panel, 1, MetMethodType.GRID_TEMPERATURE);
        choose(panel, 2, "Air");
        choose(panel, 5, SnowMethod.TEMPERATURE_INDEX);
        // the gridded Bristow-Campbell method shows its settings below the form's ten choices: its air temperature grid first
        choose(panel, 3, ShortwaveMethod.GRIDDED_BRISTOW_CAMPBELL);
        choose(panel, 10, "Air");
        MetModel met = project.getMetProxy("Met").getModel();
        assertEquals(PrecipMethod.FREQ_HYPOTHETICAL, met.getPrecipMethod());
        assertEquals("Air", met.getDefaultSource().getGridName());
        assertNotNull(find(panel, FrequencyPanel.class, 0));

        ResultsReopenFlowTest.save();
        File file = new File(new File(project.projectFileName()).getParentFile(), "Met.met");
        assertTrue(file.length() > 0, file.toString());
        Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        MetModel again = Hms.hmsEngine().project().getMetProxy("Met").getModel();
        assertEquals(PrecipMethod.FREQ_HYPOTHETICAL, again.getPrecipMethod());
        assertEquals(MetMethodType.GRID_TEMPERATURE, again.getTemperatureMethod());
        assertEquals("Air", again.getDefaultSource().getGridName());
        assertEquals(SnowMethod.TEMPERATURE_INDEX, again.getSnowMethod());
        assertEquals("Air", ((BristowCampbellRadiation)
                again.getShortwaveSource()).getGridName());
    }

    /** Types the text into the n-th text field of the panel and enters it. */
    static void enter(MetModelPanel panel, int index, String text) throws Exception {
        waitFor(() -> find(panel, JTextField.class, index) != null);
        JTextField field = (JTextField) find(panel, JTextField.class, index);
        SwingUtilities.invokeAndWait(() -> {
            field.setText(text);
            field.postActionEvent();
        });
    }

    /** Selects the met model in the explorer; its editor (another than the one shown before). */
    static MetModelPanel editorOf(String name, MetModelPanel before) throws Exception {
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), name));
        waitFor(() -> find(Hms.hmsFrame().getContentPane(), MetModelPanel.class, 0) instanceof MetModelPanel p && p != before);
        return (MetModelPanel) find(Hms.hmsFrame().getContentPane(), MetModelPanel.class, 0);
    }

    /**
     * The storm settings shown below the methods once the precipitation method is chosen (the
     * precipitation grid of gridded precipitation, HMR 52's storm parameters and PMP depths, the
     * standard project storm's index precipitation and storm size, the SCS storm's type and depth,
     * gage interpolation's method and gages, each subbasin's gage weights) are set on the method and kept
     * in the met file through a reopen.
     */
    @Test
    void stormSettingsEnteredInTheEditorAreSaved(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Storms", dir.toString(), "");
        GridManager grids = ModelRegistry.getDataStore();
        grids.putGrid(new DataEntry("Rain", "", GridType.PRECIPITATION, grids));
        project.createNewMet("Grid", "", false);
        project.createNewMet("Hmr", "", false);
        project.createNewMet("Sps", "", false);
        project.createNewMet("Scs", "", false);
        project.createNewMet("Idw", "", false);
        project.createNewMet("Gw", "", false);
        project.importBasin(Files.writeString(dir.resolve("source.txt"),
                String.join(System.lineSeparator(), "Basin: Upper", "End:", "", "Subbasin: S-1", "     Area: 1", "End:", "")).toString(), "Upper");
        MainWindowFlowTest.waitForRows("Grid", "Hmr", "Sps", "Scs", "Idw", "Gw", "Upper");

        MetModelPanel panel = editorOf("Grid", null);
        choose(panel, 0, PrecipMethod.GRIDDED_PRECIP);
        choose(panel, 10, "Rain");
        panel = editorOf("Hmr", panel);
        choose(panel, 0, PrecipMethod.HMR_52);
        enter(panel, 0, "500");  // storm center X
        enter(panel, 5, "1000"); // storm area
        enter(panel, 7, "25.9, 300, 400, 500, 600, 700; 25900, 100, 130, 170, 210, 250");
        panel = editorOf("Sps", panel);
        choose(panel, 0, PrecipMethod.STANDARD_PROJECT);
        enter(panel, 0, "100");
        enter(panel, 1, "518");
        panel = editorOf("Scs", panel);
        choose(panel, 0, PrecipMethod.SCS_STORM);
        choose(panel, 10, ScsType.SCS_TYPE_II);
        enter(panel, 0, "100");
        panel = editorOf("Idw", panel);
        choose(panel, 0, PrecipMethod.INTERPOLATED);
        choose(panel, 10, InterpolationMethod.INVERSE_DISTANCE);
        enter(panel, 0, "West, East");
        panel = editorOf("Gw", panel);
        choose(panel, 0, PrecipMethod.WEIGHTED_GAGES);
        enter(panel, 0, "A: 0.75, 1; B: 0.25, 0");

        ResultsReopenFlowTest.save();
        Project again = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        assertEquals("Rain", ((GriddedPrecipitation)
                again.getMetProxy("Grid").getModel().getPrecipitation()).getGridName());
        Hmr52Storm hmr = (Hmr52Storm)
                again.getMetProxy("Hmr").getModel().getPrecipitation();
        assertEquals(500.0, hmr.getParameter(StormParameter.CENTER_X_COORD));
        assertEquals(1000.0, hmr.getParameter(StormParameter.STORM_AREA));
        assertEquals(2, hmr.getPmpDepths().size());
        assertEquals(250.0, hmr.getPmpDepths().get(1)[5]);
        StandardProjectStorm sps = (StandardProjectStorm)
                again.getMetProxy("Sps").getModel().getPrecipitation();
        assertEquals(100.0, sps.getIndexPrecipitation().value(), 1e-9);
        assertEquals(518.0, sps.getStormSize().value(), 1e-9);
        StormSource scs = (StormSource)
                again.getMetProxy("Scs").getModel().getPrecipitation();
        assertEquals(ScsType.SCS_TYPE_II, scs.getScsType());
        assertEquals(100.0, scs.getDepth().value(), 1e-9);
        PrecipGageSet idw = ((InterpolatedPrecipController)
                again.getMetProxy("Idw").getModel().getPrecipitation()).getGageSource().getGageSet();
        assertEquals(InterpolationMethod.INVERSE_DISTANCE, idw.getInterpolation());
        assertEquals(2, idw.getGages().size());
        assertEquals(List.of(new GagePrecip.GageWeight("A", 0.75, 1.0),
                new GagePrecip.GageWeight("B", 0.25, 0.0)),
                ((GagePrecip) ((MetDataset) again.getMetProxy("Gw").getModel()
                        .findRecord("S-1")).getComputation()).getWeights());
    }

    /**
     * The other precipitation methods' settings shown once the method is chosen (MetSim: the daily
     * precipitation grid, temporal and storm characteristic methods, fixed storm time to peak and
     * duration; interpolated wind speed: the interpolation method and gages; gridded temperature
     * index snow: the temperature grid and its shift) are set on the method and kept in the met file
     * through a reopen.
     */
    @Test
    void otherMethodSettingsEnteredInTheEditorAreSaved(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Others", dir.toString(), "");
        GridManager grids = ModelRegistry.getDataStore();
        grids.putGrid(new DataEntry("Daily", "", GridType.PRECIPITATION, grids));
        grids.putGrid(new DataEntry("Cold", "", GridType.TEMPERATURE, grids));
        project.createNewMet("MetSim", "", false);
        project.createNewMet("Other", "", false);
        MainWindowFlowTest.waitForRows("MetSim", "Other");

        MetModelPanel panel = editorOf("MetSim", null);
        choose(panel, 0, PrecipMethod.METSIM_PRECIP);
        choose(panel, 10, "Daily");
        enter(panel, 0, "720");
        enter(panel, 1, "180");
        choose(panel, 7, WindMethod.INTERPOLATED_WIND);
        choose(panel, 13, InterpolationMethod.INVERSE_DISTANCE);
        enter(panel, 2, "North, South");
        // gridded temperature index snow: 002 TempGridPanel below the settings, applied when the editor is left
        choose(panel, 5, SnowMethod.GRIDDED_TEMPERATURE_INDEX);
        choose(panel, 14, "Cold");
        JSpinner shift = (JSpinner) find(panel, JSpinner.class, 0);
        SwingUtilities.invokeAndWait(() -> shift.setValue(2));
        editorOf("Other", panel);

        ResultsReopenFlowTest.save();
        Project again = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        MetSimPrecipMethod metsim = (MetSimPrecipMethod)
                again.getMetProxy("MetSim").getModel().getPrecipitation();
        assertEquals("Daily", metsim.getDataName());
        assertEquals(StormCharacteristic.FIXED_VALUE, metsim.getStormCharacteristicMethod());
        assertEquals(720.0, metsim.getTimeToPeakParam().value(), 1e-9);
        assertEquals(180.0, metsim.getDurationParam().value(), 1e-9);
        PrecipGageSet wind = ((InterpolatedWindController)
                again.getMetProxy("MetSim").getModel().getWindSource()).getGageSet();
        assertEquals(InterpolationMethod.INVERSE_DISTANCE, wind.getInterpolation());
        assertEquals(2, wind.getGages().size());
        TemperatureIndexModel snow = (TemperatureIndexModel)
                again.getMetProxy("MetSim").getModel().getSnowModel();
        assertEquals("Cold", snow.getGridName());
        assertEquals(120, snow.getGridShift());
    }

    /**
     * The short-wave and long-wave methods chosen in the editor show their coefficients (Hargreaves'
     * kRs, the Stefan-Boltzmann emissivity); the values entered are kept in the met file through a
     * reopen.
     */
    @Test
    void radiationSettingsEnteredInTheEditorAreSaved(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Radiation", dir.toString(), "");
        project.createNewMet("Rad", "", false);
        project.createNewMet("Plain", "", false);
        MainWindowFlowTest.waitForRows("Rad", "Plain");

        MetModelPanel panel = editorOf("Rad", null);
        choose(panel, 3, ShortwaveMethod.HARGREAVES);
        choose(panel, 4, LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE);
        enter(panel, 0, "0.19");
        enter(panel, 1, "0.9");
        editorOf("Plain", panel);

        ResultsReopenFlowTest.save();
        MetModel again = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>())
                .getMetProxy("Rad").getModel();
        assertEquals(0.19, ((RadiationSource) again.getShortwaveSource())
                .getCoefficient("Hargreaves Coefficient"), 1e-12);
        assertEquals(0.9, ((RadiationSource) again.getLongwaveSource())
                .getCoefficient("Emissivity"), 1e-12);
    }

    /**
     * Gridded Hamon chosen as the evapotranspiration method shows its temperature grid and
     * coefficient, kept in the met file through a reopen (the monthly method stays unset, so
     * Parameters > Evapotranspiration stays off); monthly chosen after it replaces it.
     */
    @Test
    void griddedHamonChosenInTheEditorIsSaved(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Hamon", dir.toString(), "");
        GridManager grids = ModelRegistry.getDataStore();
        grids.putGrid(new DataEntry("Air", "", GridType.TEMPERATURE, grids));
        project.createNewMet("Et", "", false);
        project.createNewMet("Monthly", "", false);
        MainWindowFlowTest.waitForRows("Et", "Monthly");
        MetModelPanel panel = editorOf("Et", null);
        choose(panel, 6, EtMethodType.GRIDDED_HAMON);
        choose(panel, 10, "Air");
        enter(panel, 0, "1.2");
        panel = editorOf("Monthly", panel);
        choose(panel, 6, EtMethodType.GRIDDED_HAMON);
        choose(panel, 6, EvapotranspirationMethod.MONTHLY_EVAP);

        ResultsReopenFlowTest.save();
        Project again = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        MetModel et = again.getMetProxy("Et").getModel();
        GriddedHamon hamon = (GriddedHamon) et.getEtMethod();
        assertEquals("Air", hamon.getTemperatureGridName());
        assertEquals(1.2, hamon.getCoefficient(), 1e-12);
        assertEquals(EvapotranspirationMethod.NONE_EVAPOTRANS, et.getEvapotranspirationMethod());
        MetModel monthly = again.getMetProxy("Monthly").getModel();
        assertEquals(null, monthly.getEtMethod());
        assertEquals(EvapotranspirationMethod.MONTHLY_EVAP, monthly.getEvapotranspirationMethod());
    }

    /**
     * Interpolated wind chosen with its gages left as the editor shows them (nearest neighbor, none)
     * still saves: the dew point grid written after it in the met file is kept through a reopen.
     */
    @Test
    void interpolatedWindLeftAsShownIsSaved(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Wind", dir.toString(), "");
        GridManager grids = ModelRegistry.getDataStore();
        grids.putGrid(new DataEntry("Dew", "", GridType.TEMPERATURE, grids));
        project.createNewMet("Met", "", false);
        MainWindowFlowTest.waitForRows("Met");
        MetModelPanel panel = editorOf("Met", null);
        choose(panel, 7, WindMethod.INTERPOLATED_WIND);
        choose(panel, 9, DewPointMethod.GRIDDED_DEW_POINT);
        choose(panel, 11, "Dew");

        ResultsReopenFlowTest.save();
        Project again = Hms.hmsEngine().openProject(new File(project.projectFileName()), new HashMap<>());
        MetModel met = again.getMetProxy("Met").getModel();
        assertEquals(InterpolationMethod.NEAREST_NEIGHBOR,
                ((InterpolatedWindController) met.getWindSource()).getGageSet().getInterpolation());
        assertEquals("Dew", ((GridDewPointMet) met.getSource()).getGridName());
        MainWindowFlowTest.waitForTasks();
    }

    /** The frequency storm's editor below the methods is applied when another node is selected. */
    @Test
    void precipitationEditorIsAppliedWhenLeft(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Leave", dir.toString(), "");
        project.createNewMet("Storm", "", false);
        project.createNewMet("Next", "", false);
        MainWindowFlowTest.waitForRows("Storm", "Next");
        MetModelPanel panel = editorOf("Storm", null);
        choose(panel, 0, PrecipMethod.FREQ_HYPOTHETICAL);
        FrequencyPanel storm = (FrequencyPanel) find(panel, FrequencyPanel.class, 0);
        FrequencyHypotheticalMethod method = (FrequencyHypotheticalMethod)
                project.getMetProxy("Storm").getModel().getPrecipitation();
        boolean uniform = method.isUniformDepthDurationCurve();
        // the uniform depth-duration choice, the storm editor's last (Yes, No)
        JComboBox<?> uniformBox = null;
        for (int i = 0; find(storm, JComboBox.class, i) != null; i++) {
            uniformBox = (JComboBox<?>) find(storm, JComboBox.class, i);
        }
        JComboBox<?> box = uniformBox;
        SwingUtilities.invokeAndWait(() -> box.setSelectedIndex(uniform ? 1 : 0));
        assertEquals(uniform, method.isUniformDepthDurationCurve());
        editorOf("Next", panel);
        assertEquals(!uniform, method.isUniformDepthDurationCurve());
    }

    /** A 50 % partial-duration storm chosen in the frequency storm's editor is the method's when the editor is left. */
    @Test
    void partialDurationFrequencyIsKept(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Partial", dir.toString(), "");
        project.createNewMet("Storm", "", false);
        project.createNewMet("Next", "", false);
        MainWindowFlowTest.waitForRows("Storm", "Next");
        MetModelPanel panel = editorOf("Storm", null);
        choose(panel, 0, PrecipMethod.FREQ_HYPOTHETICAL);
        FrequencyPanel storm = (FrequencyPanel) find(panel, FrequencyPanel.class, 0);
        String partial = Messages.get("Frequency_AnnualPartial_50PA");
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; find(storm, JComboBox.class, i) instanceof JComboBox<?> box; i++) {
                box.setSelectedItem(((DefaultComboBoxModel<?>) box.getModel()).getIndexOf(partial) >= 0
                        ? partial : box.getSelectedItem());
            }
        });
        editorOf("Next", panel);
        assertEquals(50.0, ((FrequencyHypotheticalMethod)
                project.getMetProxy("Storm").getModel().getPrecipitation()).getExceedenceFrequency().doubleValue(), 1e-9);
    }

    /** A weighted-gage row that names a gage without weights gives it the weights 1 and 1. */
    @Test
    void gageWithoutWeightTakesOne(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Weights", dir.toString(), "");
        project.createNewMet("Gw", "", false);
        project.importBasin(Files.writeString(dir.resolve("source.txt"),
                String.join(System.lineSeparator(), "Basin: Upper", "End:", "", "Subbasin: S-1", "     Area: 1", "End:", "")).toString(), "Upper");
        MainWindowFlowTest.waitForRows("Gw", "Upper");
        MetModelPanel panel = editorOf("Gw", null);
        choose(panel, 0, PrecipMethod.WEIGHTED_GAGES);
        enter(panel, 0, "A; B: 0.5");
        assertEquals(List.of(new GagePrecip.GageWeight("A", 1.0, 1.0),
                new GagePrecip.GageWeight("B", 0.5, 1.0)),
                ((GagePrecip) ((MetDataset) project.getMetProxy("Gw").getModel()
                        .findRecord("S-1")).getComputation()).getWeights());
    }

    /**
     * An HMR 52 storm's center X typed as "abc" in the met model's editor is named in the message
     * list (it threw NumberFormatException on the event thread) and the storm keeps its 500.
     */
    @Test
    void stormSettingThatIsNoNumberIsShown(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Letters", dir.toString(), "");
        project.createNewMet("Hmr", "", false);
        MainWindowFlowTest.waitForRows("Hmr");
        MetModelPanel panel = editorOf("Hmr", null);
        choose(panel, 0, PrecipMethod.HMR_52);
        enter(panel, 0, "500");
        enter(panel, 0, "abc");
        JTextArea messages = (JTextArea) find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
        waitFor(() -> messages.getText().contains("abc is not a number"));
        assertTrue(messages.getText().contains("abc is not a number"), messages.getText());
        assertEquals(500.0, ((Hmr52Storm) project.getMetProxy("Hmr").getModel().getPrecipitation())
                .getParameter(StormParameter.CENTER_X_COORD));
    }

    /**
     * A hypothetical storm's depth typed as "abc" in its editor is refused when another node is
     * selected: the message list names the text and the storm keeps its 50 MM.
     */
    @Test
    void hypotheticalStormDepthThatIsNoNumberIsShown(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Depths", dir.toString(), "");
        project.createNewMet("Other", "", false);
        HypotheticalStorm storm = (HypotheticalStorm) project.createNewMet("Met", "", false).getModel()
                .setPrecipMethod(PrecipMethod.HYPOTHETICAL_STORM);
        storm.setDepthString("50");
        waitFor(() -> rows((JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0)).containsAll(List.of("Met", "Other")));
        MetModelPanel panel = editorOf("Met", null);
        waitFor(() -> find(panel, HypotheticalStormPanel.class, 0) != null);
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; find(panel, JTextField.class, i) instanceof JTextField field; i++) {
                if (field.getText().equals("50")) {
                    field.setText("abc");
                }
            }
        });
        editorOf("Other", panel);
        JTextArea messages = (JTextArea) find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
        waitFor(() -> messages.getText().contains(" abc is not a number"));
        assertEquals(50.0, storm.getDepthValue().getValue().value());
    }
}
