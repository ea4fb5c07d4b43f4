package hms.gui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Messages;
import hms.gui.basin.InflowDiversionPanel;
import hms.gui.basin.JunctionPanel;
import hms.gui.basin.ParameterPanel;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.Diversion;
import hms.model.basin.diverter.DiversionType;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The element editor on a junction and a diversion: a value typed into a tab, or a method
 * chosen in the element's main tab, reaches the element when the editor saves.
 */
class ElementEditorKindsTest {

    @Test
    void junctionDescription(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = new Basin("b", "", dir.resolve("b.basin").toString());
        BasinElement4 junction = basin.createElement("J", ElementType.JUNCTION);

        BasinElementEditor editor = new BasinElementEditor(null, new BasinModel(basin), List.of("J"), false);
        JunctionPanel main = assertInstanceOf(JunctionPanel.class, ElementEditorTabsTest.view(editor.getTabs(), 0));
        ((JTextField) main.getField("Description")).setText("outlet");
        editor.save();
        assertEquals("outlet", junction.getDescription());
        editor.dispose();
    }

    @Test
    void diversionMethodGivesItsTab(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Project project = new Project("Split", "", dir.toString());
        ModelRegistry.initializeProject(project, "Split", new HashMap<>());
        try {
            ModelRegistry.initializeStores("Split", new HashMap<>());
            Basin basin = new Basin("b", "", dir.resolve("b.basin").toString());
            Diversion diversion = (Diversion) basin.createElement("D", ElementType.DIVERSION);

            BasinElementEditor editor = new BasinElementEditor(null, new BasinModel(basin), List.of("D"), false);
            JTabbedPane tabs = editor.getTabs();
            choose((ParameterPanel) ElementEditorTabsTest.view(tabs, 0), "Divert Method", DiversionType.INFLOW_DIVERSION);
            editor.save();
            assertEquals(DiversionType.INFLOW_DIVERSION, diversion.findComputationAncestor());
            assertInstanceOf(InflowDiversionPanel.class, ElementEditorTabsTest.view(tabs,
                    tabs.indexOfTab(Messages.getString("ElementDiversion_Divert_Tab"))));
            editor.dispose();
        } finally {
            ModelRegistry.clearProject(project);
        }
    }

    @SuppressWarnings("unchecked")
    private static void choose(ParameterPanel panel, String row, Object item) {
        ((JComboBox<Object>) panel.getField(row)).setSelectedItem(item);
    }
}
