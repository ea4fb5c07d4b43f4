/*
 * Opens the element editor on a junction, a diversion, a source and a sink. Each test fills a
 * field or picks a method in a tab found through ElementEditorTabsTest.view, calls save, and
 * checks the element. The diversion and source tests save once to make the method's tab appear,
 * then look that tab up by its localized title. The source test also saves the basin to disk,
 * reopens it, and computes one step to see the saved flow. Tests that need the registry set up a
 * project and clear it in finally.
 */
package hms.gui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hec.heclib.util.HecTime;
import hms.Messages;
import hms.gui.basin.ConstantFlowPanel;
import hms.gui.basin.InflowDiversionPanel;
import hms.gui.basin.JunctionPanel;
import hms.gui.basin.ParameterPanel;
import hms.gui.basin.SinkPanel;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Diversion;
import hms.model.basin.Source;
import hms.model.basin.SourceInflowMethod;
import hms.model.basin.diverter.DiversionType;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The element editor on a junction, a diversion, a source and a sink: a value typed into a tab, or a method
 * chosen in the element's main tab, reaches the element when the editor saves.
 */
class ElementEditorKindsTest {

    @Test
    void junctionDescription(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = new Basin("b", "", dir.resolve("b.basin").toString());
        // createElement returns a BasinElement4; for a junction no cast is needed to read the
        // description.
        BasinElement4 junction = basin.createElement("J", ElementType.JUNCTION);

        BasinElementEditor editor = new BasinElementEditor(null, new BasinModel(basin), List.of("J"), false);
        // Tab 0 is the element's main tab.
        JunctionPanel main = assertInstanceOf(JunctionPanel.class, ElementEditorTabsTest.view(editor.getTabs(), 0));
        ((JTextField) main.getField(Messages.getString("Element_Description_L"))).setText("outlet");
        // save writes the typed description to the junction.
        editor.save();
        assertEquals("outlet", junction.getDescription());
        editor.dispose();
    }

    @Test
    void diversionMethodGivesItsTab(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        // The diversion editor uses the registry, so a project and stores are set up here and
        // cleared in finally.
        Project project = new Project("Split", "", dir.toString());
        ModelRegistry.initializeProject(project, "Split", new HashMap<>());
        try {
            ModelRegistry.initializeStores("Split", new HashMap<>());
            Basin basin = new Basin("b", "", dir.resolve("b.basin").toString());
            Diversion diversion = (Diversion) basin.createElement("D", ElementType.DIVERSION);

            BasinElementEditor editor = new BasinElementEditor(null, new BasinModel(basin), List.of("D"), false);
            JTabbedPane tabs = editor.getTabs();
            choose((ParameterPanel) ElementEditorTabsTest.view(tabs, 0), Messages.getString("ElementDiversion_DivertMethod_L"), DiversionType.INFLOW_DIVERSION);
            editor.save();
            // The test expects the chosen divert method back from findComputationAncestor.
            assertEquals(DiversionType.INFLOW_DIVERSION, diversion.findComputationAncestor());
            // The divert tab is looked up by title after save, so the test also checks that the
            // tab exists for the new method.
            InflowDiversionPanel table = assertInstanceOf(InflowDiversionPanel.class, ElementEditorTabsTest.view(tabs,
                    tabs.indexOfTab(Messages.getString("ElementDiversion_Divert_Tab"))));
            // the table tab's header (001 BasinPanelBase) follows a rename of the basin
            basin.setName("Renamed");
            // An empty event-dispatch task lets the header update queued by the rename run before
            // the labels are read.
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(labels(table).contains("Renamed"));
            editor.dispose();
        } finally {
            ModelRegistry.clearProject(project);
        }
    }

    /**
     * Collects label texts at every depth. A JLabel is also a Container, but its branch comes
     * first, so its children are not searched.
     */
    private static List<String> labels(Container container) {
        List<String> texts = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (c instanceof JLabel label) {
                texts.add(label.getText());
            } else if (c instanceof Container inner) {
                texts.addAll(labels(inner));
            }
        }
        return texts;
    }

    @Test
    void sourceConstantFlowIsItsSavedOutflow(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = new Basin("b", "", dir.resolve("b.basin").toString());
        Source source = (Source) basin.createElement("In", ElementType.SOURCE);

        BasinElementEditor editor = new BasinElementEditor(null, new BasinModel(basin), List.of("In"), false);
        JTabbedPane tabs = editor.getTabs();
        // Choosing constant flow and saving brings up the inflow tab that is looked up next.
        choose((ParameterPanel) ElementEditorTabsTest.view(tabs, 0), Messages.getString("ElementSource_InflowMethod_L"), SourceInflowMethod.CONSTANT_FLOW);
        editor.save();
        ConstantFlowPanel inflow = assertInstanceOf(ConstantFlowPanel.class,
                ElementEditorTabsTest.view(tabs, tabs.indexOfTab(Messages.getString("ElementSource_Inflow_Tab"))));
        ((JTextField) inflow.getField(Messages.getString("ElementSource_Flow_L"))).setText("12");
        // The second save writes the typed flow of 12.
        editor.save();
        editor.dispose();

        // saved and opened again
        assertEquals(0, basin.save());
        Basin reopened = Basin.open(dir.resolve("b.basin").toString(), dir.toString(), null, false, false);
        source = reopened.getElement("In");
        // A three-hour window from 00:00 at 60-minute steps; step 1 falls at 01:00.
        source.setTimeWindow(new HecTime("01Jan2020", "0000"), new HecTime("01Jan2020", "0300"), 60);
        source.computeStep(1, new HecTime("01Jan2020", "0100"), 60);
        // The reopened source's outflow at step 1 is the constant flow of 12 typed into the
        // editor.
        assertEquals(12.0, source.getOutflow().getValue(1), 1e-9);
    }

    @Test
    void sinkDescription(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = new Basin("b", "", dir.resolve("b.basin").toString());
        BasinElement4 sink = basin.createElement("Out", ElementType.SINK);

        BasinElementEditor editor = new BasinElementEditor(null, new BasinModel(basin), List.of("Out"), false);
        SinkPanel main = assertInstanceOf(SinkPanel.class, ElementEditorTabsTest.view(editor.getTabs(), 0));
        ((JTextField) main.getField(Messages.getString("Element_Description_L"))).setText("outlet");
        editor.save();
        assertEquals("outlet", sink.getDescription());
        editor.dispose();
    }

    /**
     * The cast assumes the field for the row is a combo; setSelectedItem chooses the given enum
     * value in it.
     */
    @SuppressWarnings("unchecked")
    private static void choose(ParameterPanel panel, String row, Object item) {
        ((JComboBox<Object>) panel.getField(row)).setSelectedItem(item);
    }
}
