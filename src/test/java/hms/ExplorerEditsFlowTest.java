package hms;

import static hms.MainWindowFlowTest.actionItem;
import static hms.MainWindowFlowTest.find;
import static hms.MainWindowFlowTest.popup;
import static hms.MainWindowFlowTest.rows;
import static hms.MainWindowFlowTest.select;
import static hms.MainWindowFlowTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hec.heclib.dss.HecDssCatalog;
import hms.a.e.raster.TiffWriter;
import hms.core.BasinFiles;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;
import hms.gui.DialogAnswers;
import hms.gui.editors.MetModelPanel;
import hms.model.ElementModel;
import hms.model.ProgramSettings;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.Reach;
import hms.model.basin.Reservoir;
import hms.model.basin.RouteMethod;
import hms.model.basin.SnowMethod;
import hms.model.basin.Source;
import hms.model.basin.SourceInflowMethod;
import hms.model.basin.SubbasinElement;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.loss.LossParameters;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.type.StructuredDiscretization;
import hms.model.basin.reservoir.BasinOutflowType;
import hms.model.basin.reservoir.ModifiedPulsRoute;
import hms.model.basin.reservoir.SpecifiedOutflowRoute;
import hms.model.data.DataElement;
import hms.model.data.DataEntry;
import hms.model.data.GageType;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.SeriesKind;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.element.ElementType;
import hms.model.element.SaveOption;
import hms.model.element.Run;
import hms.model.forecast.Forecast;
import hms.model.project.ControlHandle;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.model.met.frequency.GagePrecip;
import hms.model.met.frequency.GagePrecipMethod;
import hms.model.met.frequency.PrecipMethod;
import hms.model.met.radiation.shortwave.RadiationSource;
import hms.model.met.radiation.shortwave.ShortwaveMethod;
import hms.tasks.ElementImportTask;
import hms.terrain.TerrainData;
import hms.util.PropertyEntry;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;

/** Rename, copy and paste from the explorer's popups, and Rename Basin Elements with its met records. */
class ExplorerEditsFlowTest {

    @BeforeAll
    static void start() throws Exception {
        MainWindowFlowTest.start();
    }

    @AfterAll
    static void close() throws Exception {
        MainWindowFlowTest.close();
    }

    private static Consumer<JOptionPane> name(String text) {
        return pane -> ((JTextField) find(pane, JTextField.class, 0)).setText(text);
    }

    /** A gage renamed to a taken name is refused with the message only; a renamed grid shows and is saved under its new name. */
    @Test
    void renamesFromThePopups(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Names", dir.toString(), "");
        ModelRegistry.getSeriesStore().addGage("G1", "", GageType.PRECIP_GAGE);
        ModelRegistry.getSeriesStore().addGage("G2", "", GageType.PRECIP_GAGE);
        ModelRegistry.getDataStore().putGrid(new DataEntry("Rain", "", GridType.PRECIPITATION, ModelRegistry.getDataStore()));
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Rain") && rows(components).contains("G2"));
        JTextArea messages = (JTextArea) find(Hms.hmsFrame().getContentPane(), JTextArea.class, 0);
        SwingUtilities.invokeAndWait(() -> messages.setText(""));

        answerPopup(components, "G1", "PE1_Popup_Gage_Rename", name("G2"));
        waitFor(() -> messages.getText().contains("10402"));
        assertTrue(messages.getText().contains("10402"), messages.getText());
        assertFalse(messages.getText().contains("Exception") || messages.getText().contains("Cannot invoke"), messages.getText());
        assertNotNull(ModelRegistry.getSeriesStore().getGage("G1", GageType.PRECIP_GAGE));

        answerPopup(components, "Rain", "PE1_Popup_Grid_Rename", name("Storm"));
        waitFor(() -> rows(components).contains("Storm"));
        assertTrue(rows(components).contains("Storm") && !rows(components).contains("Rain"), rows(components).toString());
        ResultsReopenFlowTest.save();
        String grids = Files.readString(dir.resolve("Names.grid"));
        assertTrue(grids.contains("Grid: Storm") && !grids.contains("Grid: Rain") && !grids.contains("Grid 1"), grids);
    }

    /** A wind speed gage is copied (Breeze to Gust) and deleted (Breeze) from its popup; the copy stays. */
    @Test
    void windGageCopiedAndDeletedFromThePopup(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Winds", dir.toString(), "");
        ModelRegistry.getSeriesStore().addGage("Breeze", "", GageType.WINDSPEED);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Breeze"));
        answerPopup(components, "Breeze", "PE1_Popup_Gage_Copy", name("Gust"));
        waitFor(() -> rows(components).contains("Gust"));
        answerPopup(components, "Breeze", "PE1_Popup_Gage_Delete", JOptionPane.OK_OPTION);
        waitFor(() -> !rows(components).contains("Breeze"));
        assertTrue(rows(components).contains("Gust") && !rows(components).contains("Breeze"), rows(components).toString());
        assertNotNull(ModelRegistry.getSeriesStore().getGage("Gust", GageType.WINDSPEED));
    }

    /**
     * A flow gage Obs of stored flows (0, 0.5, 1) copied to OBS, its twin in letter case, and OBS
     * deleted, from their popups: saved and reopened, the store still holds Obs's flows (the store's
     * catalog is blind to case, so the delete took Obs's records).
     */
    @Test
    void gageKeepsItsDataWhenItsCaseTwinIsDeleted(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Twins", dir.toString(), "");
        ResultsFlowTest.observedFlow(UncertaintyEditorFlowTest.oneSubbasinRun(project), 0, 0.5, 1);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Obs"));
        answerPopup(components, "Obs", "PE1_Popup_Gage_Copy", name("OBS"));
        waitFor(() -> rows(components).contains("OBS"));
        answerPopup(components, "OBS", "PE1_Popup_Gage_Delete", JOptionPane.OK_OPTION);
        waitFor(() -> !rows(components).contains("OBS"));
        ResultsReopenFlowTest.save();
        Project reopened = Hms.hmsEngine().openProject(new java.io.File(project.projectFileName()), new java.util.HashMap<>());
        assertTrue(new HecDssCatalog(reopened.projectDSSFileName()).getCatalog(true, "/*/Obs/FLOW/*/*/*/").length > 0);
        MainWindowFlowTest.waitForTasks();
    }

    /** A subbasin copied and pasted from its popup comes back with its area, loss and transform. */
    @Test
    void subbasinIsPastedWithItsMethods(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Paste", dir.toString(), "");
        Basin basin = project.createNewBasin("Upper", "", false).acquire();
        SubbasinElement sub = (SubbasinElement) basin.createElement("S-1", ElementType.SUBBASIN);
        sub.setArea("12");
        sub.setLossRateMethod(LossMethodType.SCS_LOSS);
        sub.getLossComponent().getParameters().setText(LossParameters.CURVE_NUMBER, "75");
        sub.setTransformMethod(TransformMethod.SCS_TRANSFORM);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("S-1"));
        popup(components, "S-1", "PE1_Popup_Subbasin_Copy");
        popup(components, "S-1", "PE1_Popup_Subbasin_Paste");
        waitFor(() -> basin.getElements(ElementType.SUBBASIN).size() == 2);
        SubbasinElement pasted = (SubbasinElement) basin.getElements(ElementType.SUBBASIN).stream()
                .filter(e -> e != sub).findFirst().orElseThrow();
        assertEquals(12.0, pasted.getArea().getValue().value(), 1e-9);
        assertEquals(LossMethodType.SCS_LOSS, pasted.getLossRateMethod());
        assertEquals(TransformMethod.SCS_TRANSFORM, pasted.getTransformMethod());
        assertEquals("75", pasted.getLossComponent().getParameters().getText(LossParameters.CURVE_NUMBER));
    }

    /** A reach and a source copied and pasted from their popups keep their route (lag) and inflow (constant flow). */
    @Test
    void reachAndSourceArePastedWithTheirMethods(@TempDir Path dir) throws Exception {
        Basin basin = Hms.hmsEngine().createProject("PasteR", dir.toString(), "").createNewBasin("Upper", "", false).acquire();
        Reach reach = (Reach) basin.createElement("R", ElementType.REACH);
        reach.setRouteMethod(RouteMethod.LAG);
        reach.getRoute().setValue(reach.getRoute().getInputParameters().get(0), new HecDouble(120));
        Source source = (Source) basin.createElement("Spring", ElementType.SOURCE);
        source.setInflowMethod(SourceInflowMethod.CONSTANT_FLOW);
        source.setConstantFlow(12);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("R") && rows(components).contains("Spring"));
        for (String name : List.of("R", "Spring")) {
            popup(components, name, "PE1_Popup_Subbasin_Copy");
            popup(components, name, "PE1_Popup_Subbasin_Paste");
        }
        waitFor(() -> basin.getElements().size() == 4);
        Reach pasted = (Reach) basin.getElements(ElementType.REACH).get(1);
        assertEquals(RouteMethod.LAG, pasted.getRouteMethod());
        assertEquals(120.0, pasted.getRoute().getQuantity(pasted.getRoute().getInputParameters().get(0)).doubleValue(), 1e-9);
        Source spring = (Source) basin.getElements(ElementType.SOURCE).get(1);
        assertEquals(SourceInflowMethod.CONSTANT_FLOW, spring.getInflowMethod());
        assertEquals(12.0, spring.getConstantFlow(), 1e-9);
    }

    /**
     * A kinematic-wave subbasin and a reach copied and pasted from their popups keep the loss of
     * the subbasin's second plane and the reach's length on the map.
     */
    @Test
    void secondPlaneAndReachEndsArePasted(@TempDir Path dir) throws Exception {
        Basin basin = Hms.hmsEngine().createProject("PasteK", dir.toString(), "").createNewBasin("Upper", "", false).acquire();
        SubbasinElement sub = (SubbasinElement) basin.createElement("S-1", ElementType.SUBBASIN);
        sub.setTransformMethod(TransformMethod.KINEMATIC_WAVE);
        ((LossParameters) sub.setSecondLossRateMethod(LossMethodType.SCS_LOSS)).getParameters().setText(LossParameters.CURVE_NUMBER, "80");
        Reach reach = (Reach) basin.createElement("R", ElementType.REACH);
        reach.getModel().setPosition(300, 100);
        reach.getModel().setUpstreamPoint(200, 100);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("S-1") && rows(components).contains("R"));
        for (String name : List.of("S-1", "R")) {
            popup(components, name, "PE1_Popup_Subbasin_Copy");
            popup(components, name, "PE1_Popup_Subbasin_Paste");
        }
        waitFor(() -> basin.getElements().size() == 4);
        SubbasinElement pasted = (SubbasinElement) basin.getElements(ElementType.SUBBASIN).get(1);
        LossParameters plane2 = (LossParameters) pasted.setSecondLossRateMethod(LossMethodType.SCS_LOSS);
        assertEquals("80", plane2.getParameters().getText(LossParameters.CURVE_NUMBER));
        ElementModel ends = basin.getElements(ElementType.REACH).get(1).getModel();
        assertEquals(List.of(-100.0, 0.0), List.of(ends.getUpstreamX() - ends.getX(), ends.getUpstreamY() - ends.getY()));
    }

    /** Rename Basin Elements renames a subbasin's record in the met models too. */
    @Test
    void renamedElementsKeepTheirMetRecords(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Records", dir.toString(), "");
        Basin basin = project.createNewBasin("Upper", "", false).acquire();
        basin.createElement("S-1", ElementType.SUBBASIN);
        basin.createElement("Reach-1", ElementType.REACH);
        project.createNewMet("Met", "", false);
        MetModel met = project.getMetProxy("Met").getModel();
        MetDataset record = new MetDataset(met, "S-1");
        met.addRecord(record);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("S-1"));
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
        DialogAnswers answers = DialogAnswers.start((Consumer<JOptionPane>) pane ->
                ((JTable) find(pane, JTable.class, 0)).setValueAt("S-9", 0, 1));
        popup(components, "Upper", "PE1_Popup_Basin_Rename_Basin_Elements");
        assertTrue(answers.finish());
        waitFor(() -> basin.getElement("S-9") != null);
        assertNotNull(basin.getElement("S-9"));
        assertEquals(record, met.findRecord("S-9"));
    }

    /** A subbasin renamed from its popup (S-1 to S-9) keeps the short-wave gage its met model gave it (Sun), as the met file writes it. */
    @Test
    void renamedSubbasinKeepsItsRadiationGage(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Sunlit", dir.toString(), "");
        project.createNewBasin("Upper", "", false).acquire().createElement("S-1", ElementType.SUBBASIN);
        MetModel met = project.createNewMet("Met", "", false).getModel();
        met.setShortwaveMethod(ShortwaveMethod.GAGE_SHORTWAVE);
        ((RadiationSource) met.getShortwaveSource()).setGage("S-1", "Sun");
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("S-1"));
        answerPopup(components, "S-1", "PE1_Popup_Subbasin_Rename", "S-9");
        waitFor(() -> rows(components).contains("S-9"));
        assertEquals("Sun", ((RadiationSource) met.getShortwaveSource()).getGage("S-9"));
    }

    /** A subbasin renamed from its popup in basin A (S-1 to S-9) leaves the record S-1 of met model Low, which applies to basin B only. */
    @Test
    void renamedSubbasinLeavesAnotherBasinsMetRecord(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Twins", dir.toString(), "");
        project.createNewBasin("A", "", false).acquire().createElement("S-1", ElementType.SUBBASIN);
        project.createNewBasin("B", "", false).acquire().createElement("S-1", ElementType.SUBBASIN);
        MetModel met = project.createNewMet("Low", "", false).getModel();
        met.setBasinName("B");
        met.addRecord(new MetDataset(met, "S-1"));
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("S-1"));
        answerPopup(components, "S-1", "PE1_Popup_Subbasin_Rename", "S-9");
        waitFor(() -> rows(components).contains("S-9"));
        assertNotNull(project.getBasinProxy("A").acquire().getElement("S-9"));
        assertNotNull(met.findRecord("S-1"));
    }

    /**
     * Basin1 copied to Basin3 from its popup, then Basin3's Subbasin-1 renamed to S1X from Basin3's popup Rename Basin Elements (the
     * tree's first Subbasin-1 is Basin1's): Met (naming no basin, gage weights per subbasin) keeps Subbasin-1's weights for Basin1 and
     * gives S1X a copy, so Run 1 (Basin1) and Run 3 (Basin3) each compute gage A's 10 MM of the first hour on 1 KM2, 10 / 3.6 M3/S.
     */
    @Test
    void subbasinRenamedInACopiedBasinLeavesTheOriginalsWeights(@TempDir Path dir) throws Exception {
        Run run = MainWindowFlowTest.demoRun(dir, "Copied");
        Project project = Hms.hmsEngine().project();
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(), "Basin: Basin1", "     Unit System: 2",
                "End:", "", "Subbasin: Subbasin-1", "     Area: 1", "     Downstream: Outlet", "End:", "", "Junction: Outlet", "End:", "")).toString(), "Basin1");
        ModelRegistry.getSeriesStore().addGage("A", "", GageType.PRECIP_GAGE).writeArrayValues(new HecTime("01Jan2020", "0100"),
                new HecTime("01Jan2020", "0500"), 60, new HecDoubleArray(new double[] {10, 0, 0, 0, 0}));
        MetModel met = project.getMetProxy("Met").getModel();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethod.WEIGHTED_GAGES);
        MetDataset record = new MetDataset(met, "Subbasin-1");
        ((GagePrecip) ((GagePrecipMethod) met.getPrecipitation()).createComputationFor(record)).setWeight("A", 1.0, 1.0);
        met.addRecord(record);
        run.setBasinName("Basin1");
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Subbasin-1"));
        answerPopup(components, "Basin1", "PE1_Popup_Basin_CreateCopy", "Basin3");
        waitFor(() -> rows(components).contains("Basin3"));
        answerPopup(components, "Basin3", "PE1_Popup_Basin_Rename_Basin_Elements", (Consumer<JOptionPane>) pane ->
                ((JTable) find(pane, JTable.class, 0)).setValueAt("S1X", 0, 1));
        waitFor(() -> rows(components).contains("S1X"));
        Run third = project.getRunManager().createRun("Run 3");
        third.setBasinName("Basin3");
        third.setMetName("Met");
        third.setControlName("Jan");
        for (Run r : List.of(run, third)) {
            MainWindowFlowTest.computeSelected(r);
            assertEquals(10 / 3.6, project.getBasinProxy(r.getBasinName()).acquire().getElement("Outlet").getOutflow().getValue(1), 1e-9, r.getName());
        }
    }

    /**
     * As above with Met2 naming both basins and giving Subbasin-1 monthly evapotranspiration, Basin1's Subbasin-1 renamed to S1X from
     * its own popup: S1X keeps the evapotranspiration (1 MM a day, CanopyEtRunTest), so with 10 MM of rain an hour on a full canopy of
     * 4 MM each run's third hour passes 10 - 1 / 24 MM, (10 - 1 / 24) / 3.6 M3/S (S1X had none: 10 / 3.6).
     */
    @Test
    void subbasinRenamedFromItsPopupKeepsItsEvapotranspiration(@TempDir Path dir) throws Exception {
        Run run = MainWindowFlowTest.demoRun(dir, "CopiedEt");
        Project project = Hms.hmsEngine().project();
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(), "Basin: Basin1", "     Unit System: 2",
                "End:", "", "Subbasin: Subbasin-1", "     Area: 1", "     Downstream: Outlet", "     Canopy: Simple",
                "     Initial Canopy Storage Percent: 100", "     Canopy Storage Capacity: 4", "     Crop Coefficient: 2",
                "     Evapotranspiration: Wet and Dry Periods", "End:", "", "Junction: Outlet", "End:", "")).toString(), "Basin1");
        ModelRegistry.getSeriesStore().addGage("A", "", GageType.PRECIP_GAGE).writeArrayValues(new HecTime("01Jan2020", "0100"),
                new HecTime("01Jan2020", "0500"), 60, new HecDoubleArray(new double[] {10, 10, 10, 10, 10}));
        MetModel met = project.createNewMet("Met2", "", false).getModel();
        met.setUnitSystem(2);
        met.setPrecipMethod(PrecipMethod.WEIGHTED_GAGES);
        MetDataset record = new MetDataset(met, "Subbasin-1");
        ((GagePrecip) ((GagePrecipMethod) met.getPrecipitation()).createComputationFor(record)).setWeight("A", 1.0, 1.0);
        met.addRecord(record);
        hms.model.met.evap.CanopyEtRunTest.monthlyPan(met);
        met.renameSubbasin("S-1", "Subbasin-1");
        met.addBasin("Basin1");
        met.addBasin("Basin3");
        run.setBasinName("Basin1");
        run.setMetName("Met2");
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Subbasin-1"));
        answerPopup(components, "Basin1", "PE1_Popup_Basin_CreateCopy", "Basin3");
        waitFor(() -> rows(components).contains("Basin3"));
        answerPopup(components, "Subbasin-1", "PE1_Popup_Subbasin_Rename", "S1X");
        waitFor(() -> rows(components).contains("S1X"));
        Run third = project.getRunManager().createRun("Run 3");
        third.setBasinName("Basin3");
        third.setMetName("Met2");
        third.setControlName("Jan");
        for (Run r : List.of(run, third)) {
            MainWindowFlowTest.computeSelected(r);
            assertEquals((10 - 1 / 24.0) / 3.6, project.getBasinProxy(r.getBasinName()).acquire().getElement("Outlet").getOutflow().getValue(3), 1e-9, r.getName());
        }
    }

    /** A subbasin renamed from its popup (S-1 to S-9) stays in its forecast zone North. */
    @Test
    void renamedSubbasinStaysInItsZone(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Zoned", dir.toString(), "");
        Basin basin = project.createNewBasin("Upper", "", false).acquire();
        basin.createElement("S-1", ElementType.SUBBASIN);
        basin.addZoneConfiguration(List.of(new PropertyEntry("ZoneConfiguration", "Zones"), new PropertyEntry("Zone", "North"),
                new PropertyEntry("ElementName", "S-1"), new PropertyEntry("EndZone", "")));
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("S-1"));
        answerPopup(components, "S-1", "PE1_Popup_Subbasin_Rename", "S-9");
        waitFor(() -> rows(components).contains("S-9"));
        assertEquals(List.of("S-9"), basin.getZoneConfiguration("Zones").getZone("North").getElements());
    }

    /** A subbasin deleted from its popup leaves its forecast zone North and its outline: one made again under its name is in no zone and has none. */
    @Test
    void subbasinMadeOnADeletedOnesNameIsInNoZone(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Unzoned", dir.toString(), "");
        Basin basin = project.createNewBasin("Upper", "", false).acquire();
        basin.createElement("S-1", ElementType.SUBBASIN);
        basin.addZoneConfiguration(List.of(new PropertyEntry("ZoneConfiguration", "Zones"), new PropertyEntry("Zone", "North"),
                new PropertyEntry("ElementName", "S-1"), new PropertyEntry("EndZone", "")));
        BasinMapFlowTest.outline(basin, "S-1");
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("S-1"));
        answerPopup(components, "S-1", "PE1_Popup_Subbasin_Delete", JOptionPane.OK_OPTION);
        waitFor(() -> !rows(components).contains("S-1"));
        basin.createElement("S-1", ElementType.SUBBASIN);
        assertEquals(List.of(), basin.getZoneConfiguration("Zones").getZone("North").getElements());
        assertFalse(hms.core.BasinFiles.hasGeometry(basin, "S-1"));
    }

    /** S-1 with its unit square outline cut from its popup and pasted on Outlet's: it is back with its outline, area 1. */
    @Test
    void cutAndPastedSubbasinKeepsItsOutline(@TempDir Path dir) throws Exception {
        Basin basin = Hms.hmsEngine().createProject("CutPaste", dir.toString(), "").createNewBasin("Upper", "", false).acquire();
        basin.createElement("Outlet", ElementType.JUNCTION);
        basin.createElement("S-1", ElementType.SUBBASIN);
        BasinMapFlowTest.outline(basin, "S-1");
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("S-1"));
        answerPopup(components, "S-1", "PE1_Popup_Subbasin_Cut", JOptionPane.OK_OPTION);
        waitFor(() -> !rows(components).contains("S-1"));
        popup(components, "Outlet", "PE1_Popup_Subbasin_Paste");
        waitFor(() -> rows(components).contains("S-1"));
        assertEquals(1.0, BasinFiles.geometryOf(basin, "S-1").getArea(), 1e-12);
    }

    /** A subbasin renamed from its popup keeps the interval the run's output controls gave its excess. */
    @Test
    void renamedElementKeepsItsOutputControls(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Outputs", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        ResultsUnitsFlowTest.outputControl("S-1", SeriesKind.PRECIP_EXCESS, 3, Messages.getString("Control_1hr"));
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("S-1"));
        answerPopup(components, "S-1", "PE1_Popup_Subbasin_Rename", "S-9");
        waitFor(() -> rows(components).contains("S-9"));
        assertEquals(Messages.getString("Control_1hr"), project.getRunManager().getRun("Run 1").getSelector()
                .labelFor("S-9", DataElement.of(SeriesKind.PRECIP_EXCESS)));
    }

    /** S-1, its loss left out by the run's output controls, deleted from its popup and made again as a reservoir: the run records the reservoir's storage (it took S-1's selection, which has none). */
    @Test
    void elementMadeOnADeletedOnesNameRecordsAllItsSeries(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Remade", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        ResultsUnitsFlowTest.outputControl("S-1", SeriesKind.PRECIP_LOSS, 0, false);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("S-1"));
        answerPopup(components, "S-1", "PE1_Popup_Subbasin_Delete", JOptionPane.OK_OPTION);
        waitFor(() -> !rows(components).contains("S-1"));
        project.getBasinProxy("Upper").getBasinModel().createElement("S-1", ElementType.RESERVOIR);
        assertTrue(project.getRunManager().getRun("Run 1").getSelector().isIncluded("S-1", DataElement.of(SeriesKind.STORAGE), 30, SaveOption.ALL));
    }

    /** A run renamed from its popup (Run 1 to Run 2) keeps its save and start states, the interval its output controls gave the excess and its spatial output variables (SWE added). */
    @Test
    void renamedRunKeepsItsSettings(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("RunName", dir.toString(), "");
        UncertaintyEditorFlowTest.oneSubbasinRun(project);
        ResultsUnitsFlowTest.outputControl("S-1", SeriesKind.PRECIP_EXCESS, 3, Messages.getString("Control_1hr"));
        project.getRunManager().getRun("Run 1").setSaveState("End");
        project.getRunManager().getRun("Run 1").setStartState("Begin");
        project.getRunManager().getRun("Run 1").getOutputVariables().addVariable(new SpatialVariable(SpatialVariableType.SWE));
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        DialogAnswers answers = DialogAnswers.start("Run 2");
        computesPopup("Run 1", "PE2_Popup_Run_Rename");
        assertTrue(answers.finish());
        waitFor(() -> rows(computes).contains("Run 2"));
        Run run = project.getRunManager().getRun("Run 2");
        assertEquals(List.of("End", "Begin", Messages.getString("Control_1hr"), true), List.of(run.getSaveState(), run.getStartState(),
                run.getSelector().labelFor("S-1", DataElement.of(SeriesKind.PRECIP_EXCESS)), run.getOutputVariables().getVariables()
                .stream().anyMatch(v -> ((SpatialVariable) v).getType() == SpatialVariableType.SWE)));
    }

    /** A run renamed from its popup (Run 1 to Run 2) stays the run of the trial, uncertainty, depth-area, ensemble and frequency analyses that name it. */
    @Test
    void analysesFollowARenamedRun(@TempDir Path dir) throws Exception {
        MainWindowFlowTest.demoRun(dir, "Follows");
        Project project = Hms.hmsEngine().project();
        project.getOptimizationManager().createTrial("Fit", "Run 1", "Outlet");
        project.getMonteCarloManager().createAnalysis("Spread", "Run 1", "Outlet");
        project.getDepthAreaAnalysisManager().createAnalysis("Area");
        project.getDepthAreaAnalysisManager().getEntries().get(0).setRunName("Run 1");
        project.getEnsembleAnalysisManager().createAnalysis("Members").addMember("Run 1");
        project.getFrequencyAnalysisManager().createAnalysis("Curve").addOrdinate("Run 1", 1.0);
        DialogAnswers answers = DialogAnswers.start("Run 2");
        computesPopup("Run 1", "PE2_Popup_Run_Rename");
        assertTrue(answers.finish());
        waitFor(() -> project.getRunManager().getRun("Run 2") != null);
        assertEquals(List.of("Run 2", "Run 2", "Run 2", "Run 2", "Run 2"), List.of(project.getOptimizationManager().getTrials().get(0).getRunName(),
                project.getMonteCarloManager().getAnalyses().get(0).getRunName(), project.getDepthAreaAnalysisManager().getEntries().get(0).getRunName(),
                project.getEnsembleAnalysisManager().getAnalysis("Members").getMemberNames().get(0),
                project.getFrequencyAnalysisManager().getAnalysis("Curve").getOrdinates().get(0).getRunName()));
    }

    /** The popup item of the row of the compute tree, its tab shown meanwhile. */
    static void computesPopup(String row, String item) throws Exception {
        JTree computes = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 1);
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, computes);
        int shown = tabs.getSelectedIndex();
        SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(tabs.indexOfComponent(
                SwingUtilities.getAncestorOfClass(JScrollPane.class, computes))));
        try {
            popup(computes, row, item);
        } finally {
            SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(shown));
        }
    }

    /** A terrain copied from its popup gets its own elevation; the source deleted, the copy keeps its node and elevation; the last one deleted takes the terrain group along until a new terrain. */
    @Test
    void copiedTerrainOutlivesItsSource(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Terrains", dir.toString(), "");
        SpatialReference utm = new SpatialReference();
        utm.ImportFromEPSG(32615);
        String input = dir.resolve("dem.tif").toString();
        try (TiffWriter writer = TiffWriter.create(input)) {
            writer.write(FloatRaster.builder().setGrid(GridDefinition.builder().setOriginX(500000)
                    .setOriginY(4000300).setDx(30).setDy(-30).setNx(4).setNy(4).setCrs(utm.ExportToWkt()).build())
                    .setBands(1).setData(new float[16]).setNoData(-9999f).build());
        }
        TerrainData valley = ModelRegistry.getDataAccess().createTerrain("Valley");
        valley.importTerrain(input, true);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Valley"));
        answerPopup(components, "Valley", "PE1_Popup_Terrain_Copy", "Hill");
        waitFor(() -> rows(components).contains("Hill"));
        String copied = ModelRegistry.getDataAccess().getTerrain("Hill").getTerrainFilePath();
        assertTrue(Files.exists(Path.of(valley.getTerrainFilePath())) && Files.exists(Path.of(copied)), copied);
        answerPopup(components, "Valley", "PE1_Popup_Terrain_Delete", JOptionPane.OK_OPTION);
        waitFor(() -> !rows(components).contains("Valley"));
        MainWindowFlowTest.waitForTasks();
        assertTrue(rows(components).contains("Hill"), rows(components).toString());
        assertTrue(Files.exists(Path.of(copied)));
        // the last terrain deleted takes its group along; a new terrain brings the group back
        answerPopup(components, "Hill", "PE1_Popup_Terrain_Delete", JOptionPane.OK_OPTION);
        waitFor(() -> !rows(components).contains(Messages.getString("PE1_Terrain")));
        ModelRegistry.getDataAccess().createTerrain("Ridge");
        waitFor(() -> rows(components).contains(Messages.getString("PE1_Terrain")) && rows(components).contains("Ridge"));
    }

    /** A terrain renamed from its popup (Valley to Hill) keeps its elevations of 0 when a new terrain Valley imports elevations of 7. */
    @Test
    void renamedTerrainKeepsItsElevations(@TempDir Path dir) throws Exception {
        Hms.hmsEngine().createProject("Renamed", dir.toString(), "");
        SpatialReference utm = new SpatialReference();
        utm.ImportFromEPSG(32615);
        for (float z : new float[] {0f, 7f}) {
            try (TiffWriter writer = TiffWriter.create(dir.resolve(z + ".tif").toString())) {
                writer.write(FloatRaster.builder().setGrid(GridDefinition.builder().setOriginX(500000).setOriginY(4000300)
                        .setDx(30).setDy(-30).setNx(2).setNy(2).setCrs(utm.ExportToWkt()).build())
                        .setBands(1).setData(new float[] {z, z, z, z}).setNoData(-9999f).build());
            }
        }
        ModelRegistry.getDataAccess().createTerrain("Valley").importTerrain(dir.resolve("0.0.tif").toString(), true);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Valley"));
        answerPopup(components, "Valley", "PE1_Popup_Terrain_Rename", "Hill");
        waitFor(() -> rows(components).contains("Hill"));
        ModelRegistry.getDataAccess().createTerrain("Valley").importTerrain(dir.resolve("7.0.tif").toString(), true);
        try (hms.grid.io.GridReader reader = hms.grid.io.GridReader.open(ModelRegistry.getDataAccess().getTerrain("Hill").getTerrainFilePath())) {
            assertEquals(0, reader.valueAt(1, 0), 1e-6);
        }
    }

    /** A subbasin's snow node adds an elevation band from its popup and removes it again; its bands show under it. */
    @Test
    void snowBandsFromThePopup(@TempDir Path dir) throws Exception {
        Basin basin = Hms.hmsEngine().createProject("Bands", dir.toString(), "").createNewBasin("Upper", "", false).acquire();
        SubbasinElement sub = (SubbasinElement) basin.createElement("S-1", ElementType.SUBBASIN);
        sub.setSnowMethod(SnowMethod.TEMPERATURE_INDEX);
        String snow = SnowMethod.TEMPERATURE_INDEX.getDisplayName();
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains(snow));
        popup(components, snow, "PE1_Popup_MetSnow_AddBand");
        waitFor(() -> rows(components).contains("Band 2"));
        List<SnowMethod.ElementItem> bands = ((SnowMethod.LumpedSnow) sub.getRoutingComponent()).getElements();
        assertEquals(List.of("Band 1", "Band 2"), bands.stream().map(b -> b.getName()).toList());
        popup(components, snow, "PE1_Popup_MetBand_RemoveBand");
        waitFor(() -> !rows(components).contains("Band 2"));
        assertEquals(List.of("Band 1"), bands.stream().map(b -> b.getName()).toList());
        assertTrue(basin.isModified());
    }

    /**
     * Temperature-index snow chosen in a subbasin's editor: the subbasin's node lists the snow node
     * with its first band at once, so a second band can be added from its popup (it showed only after a reopen).
     */
    @Test
    void snowChosenInTheEditorShowsItsNode(@TempDir Path dir) throws Exception {
        Basin basin = Hms.hmsEngine().createProject("Chosen", dir.toString(), "").createNewBasin("Upper", "", false).acquire();
        SubbasinElement sub = (SubbasinElement) basin.createElement("S-1", ElementType.SUBBASIN);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("S-1"));
        hms.gui.editor.BasinElementEditor editor = EditorFaultsFlowTest.areaEditor("Upper");
        try {
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 0; find(editor.getTabs(), JComboBox.class, i) instanceof JComboBox<?> box; i++) {
                    if (box.getItemAt(0) instanceof SnowMethod) {
                        box.setSelectedItem(SnowMethod.TEMPERATURE_INDEX);
                    }
                }
            });
            String snow = SnowMethod.TEMPERATURE_INDEX.getDisplayName();
            waitFor(() -> rows(components).contains(snow));
            assertEquals(SnowMethod.TEMPERATURE_INDEX, sub.getSnowMethod());
            assertTrue(rows(components).contains(snow), rows(components).toString());
            popup(components, snow, "PE1_Popup_MetSnow_AddBand");
            waitFor(() -> rows(components).contains("Band 2"));
            assertTrue(rows(components).contains("Band 2"), rows(components).toString());
        } finally {
            EditorFaultsFlowTest.closeEditor(editor);
        }
    }

    /** Edit > Cut of an element selected in the explorer, with Tools > Program Settings' cut confirmation off, cuts it unasked. */
    @Test
    void cutWithoutConfirmation(@TempDir Path dir) throws Exception {
        Basin basin = Hms.hmsEngine().createProject("Cut", dir.toString(), "").createNewBasin("Upper", "", false).acquire();
        basin.createElement("Outlet", ElementType.JUNCTION);
        basin.createElement("J-1", ElementType.JUNCTION);
        ProgramSettings settings = Hms.hmsEngine().programSettings();
        settings.setCutConfirmationEnabled(false);
        try {
            JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
            waitFor(() -> rows(components).contains("J-1"));
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
            JMenuItem map = actionItem(Hms.hmsFrame().getJMenuBar(), "ViewMapAction");
            waitFor(map::isEnabled);
            SwingUtilities.invokeAndWait(map::doClick);
            SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "J-1"));
            JMenuItem cut = MainWindowFlowTest.deepItem(Hms.hmsFrame().getJMenuBar(), Messages.getString("ED_Cut_L"));
            waitFor(cut::isEnabled);
            SwingUtilities.invokeAndWait(cut::doClick);
            waitFor(() -> basin.getElement("J-1") == null);
            assertEquals(null, basin.getElement("J-1"));
        } finally {
            settings.setCutConfirmationEnabled(true);
        }
    }

    /** The explorer popup's Cut, with the cut confirmation off, cuts the element unasked, as Edit > Cut does. */
    @Test
    void popupCutWithoutConfirmation(@TempDir Path dir) throws Exception {
        Basin basin = Hms.hmsEngine().createProject("Popup", dir.toString(), "").createNewBasin("Upper", "", false).acquire();
        basin.createElement("Outlet", ElementType.JUNCTION);
        ProgramSettings settings = Hms.hmsEngine().programSettings();
        settings.setCutConfirmationEnabled(false);
        // a confirmation, should one come, is answered, and the answering thread then ends
        DialogAnswers answers = DialogAnswers.start(JOptionPane.OK_OPTION);
        try {
            JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
            waitFor(() -> rows(components).contains("Outlet"));
            popup(components, "Outlet", Messages.get("PE1_Popup_Subbasin_Cut"));
            waitFor(() -> basin.getElement("Outlet") == null);
            answers.join(1000);
            assertTrue(answers.isAlive(), "asked");
            assertEquals(null, basin.getElement("Outlet"));
        } finally {
            answers.interrupt();
            settings.setCutConfirmationEnabled(true);
        }
    }

    /** A basin, met model and control renamed from their popups stay those of the run and forecast that use them. */
    @Test
    void runFollowsRenamedComponents(@TempDir Path dir) throws Exception {
        Run run = MainWindowFlowTest.demoRun(dir, "Follow");
        Hms.hmsEngine().project().createNewMet("Storm", "", false);
        run.setMetName("Storm");
        Forecast forecast = Hms.hmsEngine().project().getForecastManager().createForecast("Tomorrow");
        forecast.setBasinName("Upper");
        forecast.setMetName("Storm");
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Storm"));
        for (String[] rename : new String[][] {{"Upper", "Basin", "Lower"}, {"Storm", "Met", "Rain"}, {"Jan", "Control", "Feb"}}) {
            answerPopup(components, rename[0], "PE1_Popup_" + rename[1] + "_Rename", rename[2]);
            waitFor(() -> rows(components).contains(rename[2]));
        }
        assertEquals(List.of("Lower", "Rain", "Feb"), List.of(run.getBasinName(), run.getMetName(), run.getControlName()));
        assertEquals(List.of("Lower", "Rain"), List.of(forecast.getBasinName(), forecast.getMetName()));
    }

    /** A basin and a met model copied (or the met model renamed) from their popups onto a taken name leave the one there as it was. */
    @Test
    void copyOntoATakenNameIsRefused(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Taken", dir.toString(), "");
        project.createNewBasin("Upper", "upper", false);
        project.createNewBasin("Lower", "lower", false);
        project.createNewMet("Storm", "storm", false);
        project.createNewMet("Rain", "rain", false);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Lower") && rows(components).contains("Rain"));
        for (String[] copy : new String[][] {{"Upper", "Basin_CreateCopy", "Lower"}, {"Storm", "Met_CreateCopy", "Rain"}, {"Storm", "Met_Rename", "Rain"}}) {
            answerPopup(components, copy[0], "PE1_Popup_" + copy[1], copy[2]);
        }
        assertEquals("lower", project.getBasinProxy("Lower").getDescription());
        assertEquals(List.of("Storm", "Rain"), project.getMetNameList());
        assertEquals("rain", project.getMetProxy("Rain").getModel().getDescription());
    }

    /** A met model copied from its popup keeps the source's description, in its met file as in the project file. */
    @Test
    void copiedMetModelKeepsItsDescription(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("MetCopy", dir.toString(), "");
        project.createNewMet("Storm", "storm", false);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Storm"));
        answerPopup(components, "Storm", "PE1_Popup_Met_CreateCopy", "Rain");
        waitFor(() -> rows(components).contains("Rain"));
        ResultsReopenFlowTest.save();
        assertEquals("storm", project.getMetProxy("Rain").getModel().getDescription());
        assertTrue(Files.readString(dir.resolve("Rain.met")).contains("Description: storm"));
    }

    /** A basin copied from its popup takes the source's folder along: its subbasin's outline, 2 by 1 degrees, area 2. */
    @Test
    void copiedBasinKeepsItsOutlines(@TempDir Path dir) throws Exception {
        assertEquals(2.0, outlineAfter(dir, "PE1_Popup_Basin_CreateCopy"), 1e-12);
    }

    /** A basin renamed from its popup moves its folder to the new name: its subbasin's outline, area 2, goes along. */
    @Test
    void renamedBasinKeepsItsOutlines(@TempDir Path dir) throws Exception {
        assertEquals(2.0, outlineAfter(dir, "PE1_Popup_Basin_Rename"), 1e-12);
        assertFalse(Files.exists(dir.resolve("Upper")));
    }

    /** A basin renamed from its popup: its subbasin's grid-cell discretization reads the database in the basin's moved folder. */
    @Test
    void renamedBasinKeepsItsDiscretization(@TempDir Path dir) throws Exception {
        Project project = outlinedProject(dir);
        Basin upper = project.getBasinProxy("Upper").acquire();
        ((SubbasinElement) upper.getElement("S-1")).setDiscretization(StructuredDiscretization.builder()
                .setPath(BasinFiles.databasePath(upper).toString()).setProjection(5070).setCellSize(2000.0).build());
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Upper"));
        answerPopup(components, "Upper", "PE1_Popup_Basin_Rename", "Lower");
        waitFor(() -> project.getBasinProxy("Lower") != null);
        Basin lower = project.getBasinProxy("Lower").acquire();
        assertEquals(BasinFiles.databasePath(lower).toString(), ((SubbasinElement) lower.getElement("S-1")).getDiscretization().getPath());
    }

    /** File > Import > HMS Project of a saved project (outlinedProject): the imported basin's subbasin keeps its outline, area 2. */
    @Test
    void importedBasinKeepsItsOutlines(@TempDir Path dir) throws Exception {
        outlinedProject(dir.resolve("a"));
        ResultsReopenFlowTest.save();
        Project project = Hms.hmsEngine().createProject("Target", dir.resolve("b").toString(), "");
        MetComputeFlowTest.importProject(dir.resolve("a").resolve("Outlines.hms"));
        assertEquals(2.0, BasinFiles.geometryOf(project.getBasinProxy("Upper").acquire(), "S-1").getArea(), 1e-12);
    }

    /**
     * The project of outlinedProject; the popup item of the basin answered with "Lower": the area
     * of Lower's S-1 outline.
     */
    private static double outlineAfter(Path dir, String item) throws Exception {
        Project project = outlinedProject(dir);
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Upper"));
        answerPopup(components, "Upper", item, "Lower");
        waitFor(() -> project.getBasinProxy("Lower") != null);
        return BasinFiles.geometryOf(project.getBasinProxy("Lower").acquire(), "S-1").getArea();
    }

    /** A project "Outlines" of basin "Upper" whose subbasin S-1 has its outline, 2 by 1 degrees, in the basin's folder. */
    private static Project outlinedProject(Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Outlines", dir.toString(), "");
        Basin basin = project.createNewBasin("Upper", "", false).acquire();
        basin.createElement("S-1", ElementType.SUBBASIN);
        Path json = Files.writeString(dir.resolve("outline.geojson"), """
            {"type":"FeatureCollection","features":[{"type":"Feature","properties":{"name":"S-1"},
             "geometry":{"type":"Polygon","coordinates":[[[0,40],[2,40],[2,41],[0,41],[0,40]]]}}]}
            """);
        Path db = BasinFiles.databasePath(basin);
        Files.createDirectories(db.getParent());
        DataSource in = ogr.Open(json.toString());
        DataSource out = ogr.GetDriverByName("SQLite").CreateDataSource(db.toString());
        out.CopyLayer(in.GetLayer(0), "subbasin2d");
        out.delete();
        in.delete();
        return project;
    }

    /** A basin deleted from Components > Basin Model Manager while its map is open closes the map. */
    @Test
    void deletedBasinClosesItsMap(@TempDir Path dir) throws Exception {
        MainWindowFlowTest.demoRun(dir, "Maps");
        SwingUtilities.invokeAndWait(() -> select(Hms.hmsFrame().getContentPane(), "Upper"));
        JMenuItem map = actionItem(Hms.hmsFrame().getJMenuBar(), "ViewMapAction");
        waitFor(map::isEnabled);
        SwingUtilities.invokeAndWait(map::doClick);
        waitFor(() -> Hms.hmsFrame().getActiveMapFrame() != null);
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "BasinModelManagerAction")::doClick);
        JDialog manager = MainWindowFlowTest.dialog(Messages.getString("CM_BasinModelManager_L"));
        SwingUtilities.invokeAndWait(() -> ((JList<?>) find(manager.getContentPane(), JList.class, 0)).setSelectedIndex(0));
        DialogAnswers answers = DialogAnswers.start(JOptionPane.YES_OPTION);
        SwingUtilities.invokeLater(MainWindowFlowTest.findButton(manager.getContentPane(), Messages.getString("CM_Manager_Delete"))::doClick);
        assertTrue(answers.finish());
        waitFor(() -> Hms.hmsFrame().getActiveMapFrame() == null);
        SwingUtilities.invokeAndWait(manager::dispose);
        assertEquals(null, Hms.hmsFrame().getActiveMapFrame());
    }

    /** A met model deleted from Components > Meteorologic Model Manager leaves the forecast that named it with none, as the explorer's delete does. */
    @Test
    void metDeletedInTheManagerLeavesNoForecastOnIt(@TempDir Path dir) throws Exception {
        MainWindowFlowTest.demoRun(dir, "MetGone");
        Project project = Hms.hmsEngine().project();
        project.createNewMet("Storm", "", false);
        Forecast forecast = project.getForecastManager().createForecast("Tomorrow");
        forecast.setMetName("Storm");
        MainWindowFlowTest.waitForRows("Storm");
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "MetModelManagerAction")::doClick);
        JDialog manager = MainWindowFlowTest.dialog(Messages.getString("CM_MetModelManager_L"));
        SwingUtilities.invokeAndWait(() -> ((JList<?>) find(manager.getContentPane(), JList.class, 0)).setSelectedValue("Storm", false));
        DialogAnswers answers = DialogAnswers.start(JOptionPane.YES_OPTION);
        SwingUtilities.invokeLater(MainWindowFlowTest.findButton(manager.getContentPane(), Messages.getString("CM_Manager_Delete"))::doClick);
        assertTrue(answers.finish());
        waitFor(() -> project.getMetProxy("Storm") == null);
        SwingUtilities.invokeAndWait(manager::dispose);
        assertEquals("", forecast.getMetName());
    }

    /** Components > Control Specifications Manager > Copy onto a taken name leaves that control and the source as they were. */
    @Test
    void controlCopyOntoATakenNameIsRefused(@TempDir Path dir) throws Exception {
        MainWindowFlowTest.demoRun(dir, "Controls");
        Project project = Hms.hmsEngine().project();
        ControlHandle feb = project.createNewControl("Feb", "February", false);
        feb.setStartTime(new HecTime("01Feb2020", "0000"));
        feb.setEndTime(new HecTime("02Feb2020", "0000"));
        feb.setTimeInterval(15);
        project.saveControl();
        String jan = Files.readString(dir.resolve("Jan.control"));
        SwingUtilities.invokeLater(actionItem(Hms.hmsFrame().getJMenuBar(), "ControlSpecsManagerAction")::doClick);
        JDialog manager = MainWindowFlowTest.dialog(Messages.getString("CM_ControlSpecsManager_L"));
        JList<?> names = (JList<?>) find(manager.getContentPane(), JList.class, 0);
        SwingUtilities.invokeAndWait(() -> names.setSelectedValue("Feb", false));
        // the manager reads its list again once the copy has run
        boolean[] read = new boolean[1];
        names.addListSelectionListener(e -> read[0] = true);
        DialogAnswers answers = DialogAnswers.start("Jan");
        SwingUtilities.invokeLater(MainWindowFlowTest.findButton(manager.getContentPane(), Messages.getString("CM_Manager_Copy"))::doClick);
        assertTrue(answers.finish());
        waitFor(() -> read[0]);
        SwingUtilities.invokeAndWait(manager::dispose);
        assertEquals(jan, Files.readString(dir.resolve("Jan.control")));
        assertEquals(60, project.findControl("Jan").getTimeInterval());
        assertEquals("February", project.findControl("Feb").description());
    }

    /** File > Import > Control Specifications of a file named after a control the project has: that control is left as it was. */
    @Test
    void controlImportOntoATakenNameIsRefused(@TempDir Path dir) throws Exception {
        MainWindowFlowTest.demoRun(dir.resolve("p"), "Imports");
        String jan = Files.readString(dir.resolve("p").resolve("Jan.control"));
        Path other = Files.writeString(dir.resolve("Jan.control"), jan.replace("Time Interval: 60", "Time Interval: 15"));
        assertEquals(-1, new ElementImportTask(2, other.toString(), "Jan").importElement());
        assertEquals(jan, Files.readString(dir.resolve("p").resolve("Jan.control")));
        assertEquals(60, Hms.hmsEngine().project().findControl("Jan").getTimeInterval());
    }

    /** A storage-outflow table renamed from its popup stays the reservoir's table, in the basin file File > Save writes too. */
    @Test
    void reservoirFollowsRenamedTable(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Tables", dir.toString(), "");
        ModelRegistry.getPairedDataManager().createTable("Pond SO", PairedDataType.STORAGE_OUTFLOW_TABLE);
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(), "Basin: Upper", "End:", "",
                "Reservoir: R-1", "     Route: Modified Puls", "     Storage-Outflow Table: Pond SO", "End:", "")).toString(), "Upper");
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Pond SO"));
        answerPopup(components, "Pond SO", "PE1_Popup_Paired_Rename", name("Pool"));
        waitFor(() -> rows(components).contains("Pool"));
        ResultsReopenFlowTest.save();
        Basin reopened = Basin.open(dir.resolve("Upper.basin").toString(), dir.toString(), null, false, false);
        assertEquals("Pool", ((ModifiedPulsRoute) ((Reservoir) reopened.getElement("R-1")).getRouteElement()).getStorageOutflowTable());
    }

    /** A cross section renamed from its popup (XS to Section) stays the eight-point reach's table, in the basin file File > Save writes too. */
    @Test
    void eightPointReachFollowsRenamedCrossSection(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Sections", dir.toString(), "");
        ModelRegistry.getPairedDataManager().createTable("XS", PairedDataType.DISTANCE_ELEVATION_TABLE);
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(), "Basin: Upper", "End:", "",
                "Reach: R-1", "     Route: Muskingum Cunge 8-point", "     Cross Section Name: XS", "End:", "")).toString(), "Upper");
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("XS"));
        answerPopup(components, "XS", "PE1_Popup_Paired_Rename", name("Section"));
        waitFor(() -> rows(components).contains("Section"));
        ResultsReopenFlowTest.save();
        String basin = Files.readString(dir.resolve("Upper.basin"));
        assertTrue(basin.contains("Cross Section Name: Section") && !basin.contains("Cross Section Name: XS"), basin);
    }

    /**
     * A unit hydrograph table and a percent graph renamed from their popups (UH to Graph, Curve to
     * Percent) stay the user-specified unit hydrograph and S-graph of the subbasins that name them,
     * in the basin file File > Save writes too.
     */
    @Test
    void subbasinsFollowRenamedTransformTables(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Graphs", dir.toString(), "");
        ModelRegistry.getPairedDataManager().createData("UH", "", PairedDataType.UHG_TABLE);
        ModelRegistry.getPairedDataManager().createTable("Curve", PairedDataType.PERCENT_TABLE);
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(), "Basin: Upper", "End:", "",
                "Subbasin: S-1", "     Area: 1", "     Transform: User-Specified Unit Hydrograph", "     Unit Hydrograph: UH", "End:", "",
                "Subbasin: S-2", "     Area: 1", "     Transform: User-Specified S-Graph", "     S-Graph: Curve", "End:", "")).toString(), "Upper");
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("UH") && rows(components).contains("Curve"));
        for (String[] rename : new String[][] {{"UH", "Graph"}, {"Curve", "Percent"}}) {
            answerPopup(components, rename[0], "PE1_Popup_Paired_Rename", name(rename[1]));
            waitFor(() -> rows(components).contains(rename[1]));
        }
        ResultsReopenFlowTest.save();
        String basin = Files.readString(dir.resolve("Upper.basin"));
        assertTrue(basin.contains("Unit Hydrograph: Graph") && basin.contains("S-Graph: Percent") && !basin.contains(": UH") && !basin.contains(": Curve"), basin);
    }

    /**
     * A reservoir's non-level dam top, dam seepage, general outlet, pump and rating curve spillway follow their tables
     * renamed from the explorer (Crest to Top, Seep to Pool, Max to Most, Lift to Head, Spill to Rating), in the basin file too.
     */
    @Test
    void reservoirStructuresFollowRenamedTables(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Structures", dir.toString(), "");
        ModelRegistry.getPairedDataManager().createTable("Crest", PairedDataType.DISTANCE_ELEVATION_TABLE);
        for (String table : new String[] {"Seep", "Max", "Lift", "Spill"}) {
            ModelRegistry.getPairedDataManager().createTable(table, PairedDataType.STAGE_FLOW_TABLE);
        }
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(), "Basin: Upper", "End:", "",
                "Reservoir: R-1", "     Route: Controlled Outflow", "     Dam Top: Non-Level Dam Top", "     Top Cross-Section: Crest",
                "     End Dam Top:", "     Outlet: General Outlet", "     Maximum Discharge Table: Max", "     End Outlet:",
                "     Pump: Head-Discharge Pump", "     Head Discharge Table: Lift", "     End Pump:", "     Dam Seepage: Tabular Seepage",
                "     Pool-To-Tailwater Table Name: Seep", "     End Dam Seepage:", "     Spillway: Rating Curve Spillway",
                "     Spillway Outlet: Main", "     Spillway Rating Curve Name: Spill", "     End Spillway:", "End:", "")).toString(), "Upper");
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).containsAll(List.of("Crest", "Seep", "Max", "Lift", "Spill")));
        for (String[] rename : new String[][] {{"Crest", "Top"}, {"Seep", "Pool"}, {"Max", "Most"}, {"Lift", "Head"}, {"Spill", "Rating"}}) {
            answerPopup(components, rename[0], "PE1_Popup_Paired_Rename", name(rename[1]));
            waitFor(() -> rows(components).contains(rename[1]));
        }
        ResultsReopenFlowTest.save();
        String basin = Files.readString(dir.resolve("Upper.basin"));
        assertTrue(basin.contains("Top Cross-Section: Top") && basin.contains("Pool-To-Tailwater Table Name: Pool")
                && basin.contains("Maximum Discharge Table: Most") && basin.contains("Head Discharge Table: Head")
                && basin.contains("Spillway Rating Curve Name: Rating"), basin);
    }

    /** A precipitation gage renamed from its popup stays the gage a met model's subbasin reads, in the met file File > Save writes too. */
    @Test
    void metModelFollowsRenamedGage(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Gages", dir.toString(), "");
        ModelRegistry.getSeriesStore().addGage("Rain", "", GageType.PRECIP_GAGE);
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(), "Basin: Upper", "End:", "",
                "Subbasin: S-1", "     Area: 1", "End:", "")).toString(), "Upper");
        project.createNewMet("Met", "", false);
        MainWindowFlowTest.waitForRows("Met", "Rain");
        MetModelPanel panel = MetEditorFlowTest.editorOf("Met", null);
        MetEditorFlowTest.choose(panel, 0, PrecipMethod.SPECIFIED_AVERAGE);
        MetEditorFlowTest.enter(panel, 0, "Rain");
        renameGage("Rain", "Storm");
        ResultsReopenFlowTest.save();
        String met = Files.readString(dir.resolve("Met.met"));
        assertTrue(met.contains("Gage: Storm") && !met.contains("Gage: Rain"), met);
    }

    /** A flow gage of 12 M3/S a source reads, renamed from its popup (Inflow to Upstream): the run computes 12 M3/S at the outlet below the source. */
    @Test
    void sourceFollowsRenamedGage(@TempDir Path dir) throws Exception {
        Run run = MainWindowFlowTest.demoRun(dir, "Inflows");
        Basin basin = Hms.hmsEngine().project().getBasinProxy("Upper").acquire();
        basin.createElement("Src", ElementType.SOURCE);
        basin.connect("Src", "Outlet", true);
        ((Source) basin.getElement("Src")).setInflowMethod(SourceInflowMethod.GAGE_FLOW);
        ((Source) basin.getElement("Src")).setGageName("Inflow");
        ModelRegistry.getSeriesStore().addGage("Inflow", "", GageType.FLOW_GAGE).writeArrayValues(new HecTime("31Dec2019", "2300"),
                new HecTime("01Jan2020", "0600"), 60, new HecDoubleArray(new double[] {12, 12, 12, 12, 12, 12, 12, 12}));
        MainWindowFlowTest.waitForRows("Inflow");
        renameGage("Inflow", "Upstream");
        MainWindowFlowTest.computeSelected(run);
        assertEquals(12.0, basin.getElement("Outlet").getOutflow().getValue(2), 1e-9);
    }

    /** A flow gage of 7 M3/S a reservoir releases (specified outflow), renamed from its popup (Release to Spill): the run computes 7 M3/S at the outlet below the reservoir. */
    @Test
    void reservoirReleaseFollowsRenamedGage(@TempDir Path dir) throws Exception {
        Run run = MainWindowFlowTest.demoRun(dir, "Releases");
        Basin basin = Hms.hmsEngine().project().getBasinProxy("Upper").acquire();
        basin.createElement("Pond", ElementType.RESERVOIR);
        basin.connect("Pond", "Outlet", true);
        ((SpecifiedOutflowRoute) ((Reservoir) basin.getElement("Pond")).setRouteMethod(BasinOutflowType.SPECIFIED_OUTFLOW)).setOutflowGage("Release");
        ModelRegistry.getSeriesStore().addGage("Release", "", GageType.FLOW_GAGE).writeArrayValues(new HecTime("31Dec2019", "2300"),
                new HecTime("01Jan2020", "0600"), 60, new HecDoubleArray(new double[] {7, 7, 7, 7, 7, 7, 7, 7}));
        MainWindowFlowTest.waitForRows("Release");
        renameGage("Release", "Spill");
        MainWindowFlowTest.computeSelected(run);
        assertEquals(7.0, basin.getElement("Outlet").getOutflow().getValue(2), 1e-9);
    }

    /** A subbasin's observed SWE gage renamed from its popup (Pillow to Snowpack) is named anew in the basin file File > Save writes. */
    @Test
    void subbasinFollowsRenamedSweGage(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Swe", dir.toString(), "");
        ModelRegistry.getSeriesStore().addGage("Pillow", "", GageType.SWE_GAGE);
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(), "Basin: Upper", "End:", "",
                "Subbasin: S-1", "     Area: 1", "     Observed SWE Gage: Pillow", "End:", "")).toString(), "Upper");
        MainWindowFlowTest.waitForRows("Pillow");
        renameGage("Pillow", "Snowpack");
        ResultsReopenFlowTest.save();
        String basin = Files.readString(dir.resolve("Upper.basin"));
        assertTrue(basin.contains("Observed SWE Gage: Snowpack"), basin);
    }

    /** A subbasin's observed SWE gage deleted from its popup (Pillow) is named no more in the basin file File > Save writes. */
    @Test
    void subbasinDropsDeletedSweGage(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Swe", dir.toString(), "");
        ModelRegistry.getSeriesStore().addGage("Pillow", "", GageType.SWE_GAGE);
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(), "Basin: Upper", "End:", "",
                "Subbasin: S-1", "     Area: 1", "     Observed SWE Gage: Pillow", "End:", "")).toString(), "Upper");
        MainWindowFlowTest.waitForRows("Pillow");
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        answerPopup(components, "Pillow", "PE1_Popup_Gage_Delete", JOptionPane.OK_OPTION);
        waitFor(() -> !rows(components).contains("Pillow"));
        ResultsReopenFlowTest.save();
        String basin = Files.readString(dir.resolve("Upper.basin"));
        assertTrue(basin.contains("Subbasin: S-1") && !basin.contains("Observed SWE Gage"), basin);
    }

    /** Renames the gage from its popup in the component tree; its new row shows. */
    private static void renameGage(String oldName, String newName) throws Exception {
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        answerPopup(components, oldName, "PE1_Popup_Gage_Rename", name(newName));
        waitFor(() -> rows(components).contains(newName));
    }

    /**
     * A subbasin's short-wave radiation gage and a gage of the gage interpolation, chosen in the met
     * model's editor, renamed from their popups (SG1 to SGX, GageA to GageB): the editor shown again
     * names them anew, as does the met file File > Save writes.
     */
    @Test
    void metModelFollowsRenamedGagesOfEveryKind(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Kinds", dir.toString(), "");
        ModelRegistry.getSeriesStore().addGage("SG1", "", GageType.RADIATION);
        ModelRegistry.getSeriesStore().addGage("GageA", "", GageType.PRECIP_GAGE);
        project.importBasin(Files.writeString(dir.resolve("source.txt"), String.join(System.lineSeparator(), "Basin: Upper", "End:", "",
                "Subbasin: S-1", "     Area: 1", "End:", "")).toString(), "Upper");
        project.createNewMet("Met", "", false);
        project.createNewMet("Other", "", false);
        MainWindowFlowTest.waitForRows("Met", "Other", "SG1", "GageA");
        MetModelPanel panel = MetEditorFlowTest.editorOf("Met", null);
        MetEditorFlowTest.choose(panel, 3, ShortwaveMethod.GAGE_SHORTWAVE);
        MetEditorFlowTest.choose(panel, 10, "SG1");
        MetEditorFlowTest.choose(panel, 0, PrecipMethod.INTERPOLATED);
        MetEditorFlowTest.enter(panel, 0, "GageA");
        renameGage("SG1", "SGX");
        renameGage("GageA", "GageB");
        MetModelPanel again = MetEditorFlowTest.editorOf("Met", MetEditorFlowTest.editorOf("Other", panel));
        assertEquals("SGX", ((JComboBox<?>) find(again, JComboBox.class, 10)).getSelectedItem());
        assertEquals("GageB", ((JTextField) find(again, JTextField.class, 0)).getText());
        ResultsReopenFlowTest.save();
        String met = Files.readString(dir.resolve("Met.met"));
        assertTrue(met.contains("Gage: SGX") && met.contains("Gage: GageB") && !met.contains("SG1") && !met.contains("GageA"), met);
    }

    /** A terrain renamed from its popup (Valley to Hill) stays the terrain of the basin that names it, in the basin file File > Save writes. */
    @Test
    void basinFollowsRenamedTerrain(@TempDir Path dir) throws Exception {
        Project project = Hms.hmsEngine().createProject("Terrain", dir.toString(), "");
        ModelRegistry.getDataAccess().createTerrain("Valley");
        project.createNewBasin("Upper", "", false).acquire().getTerrainReference().setName("Valley");
        JTree components = (JTree) find(Hms.hmsFrame().getContentPane(), JTree.class, 0);
        waitFor(() -> rows(components).contains("Valley"));
        answerPopup(components, "Valley", "PE1_Popup_Terrain_Rename", "Hill");
        waitFor(() -> rows(components).contains("Hill"));
        ResultsReopenFlowTest.save();
        assertTrue(Files.readString(dir.resolve("Upper.basin")).contains("Terrain: Hill"), Files.readString(dir.resolve("Upper.basin")));
    }

    /** The popup's item of the tree's node chosen, its dialog given the answer. */
    private static void answerPopup(JTree components, String node, String item, Object answer) throws Exception {
        DialogAnswers answers = DialogAnswers.start(answer);
        popup(components, node, item);
        assertTrue(answers.finish());
    }
}
