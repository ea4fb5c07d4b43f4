package hms.gui.editor;

import static hms.GisMenuFlowTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import app.canopy.panel.BasinCanopyPanel;
import hms.Messages;
import hms.gui.basin.ParameterPanel;
import hms.gui.basin.RecessionPanel;
import hms.gui.basin.SubbasinPanel;
import hms.gui.widget.NumberField;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.SnowMethod;
import hms.model.basin.SubbasinElement;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.interception.GriddingMode;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The element editor opened on a subbasin shows the tabs of the element editor window for its
 * methods (subbasin, canopy, snow, loss), what is typed into the snow and loss tabs reaches the
 * subbasin when the editor saves, and a baseflow method chosen in the subbasin tab gives the subbasin that method and
 * the editor its baseflow tab.
 */
class ElementEditorTabsTest {

    @Test
    void subbasinTabsWriteTheirEditsOnSave(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = new Basin("b", "", dir.resolve("b.basin").toString());
        SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
        sub.setCanopyMethod(GriddingMode.SIMPLE);
        sub.setLossRateMethod(LossMethodType.GREEN_AMPT);
        sub.setSnowMethod(SnowMethod.TEMPERATURE_INDEX);

        BasinElementEditor editor = new BasinElementEditor(null, new BasinModel(basin), List.of("S"), false);
        JTabbedPane tabs = editor.getTabs();
        assertInstanceOf(SubbasinPanel.class, view(tabs, 0));
        int canopy = tabs.indexOfTab(Messages.getString("ElementSubbasin_Canopy_Tab"));
        int snow = tabs.indexOfTab(Messages.getString("ElementSubbasin_Snow_Tab"));
        int loss = tabs.indexOfTab(Messages.getString("ElementSubbasin_Loss_Tab"));
        assertEquals(1, canopy);
        assertEquals(2, snow);
        assertEquals(3, loss);
        assertInstanceOf(BasinCanopyPanel.class, find((Container) view(tabs, canopy), BasinCanopyPanel.class));

        // the Green and Ampt panel's rows of three: initial condition, initial deficit, capillarity,
        // suction, conductivity, impervious
        // the band's fields: percent, elevation, precipitation index, initial snow water equivalent ...
        List<NumberField> band = new ArrayList<>();
        collect((Container) view(tabs, snow), band);
        band.get(3).setText("25");
        Component[] rows = rows((Container) view(tabs, loss)).getComponents();
        assertInstanceOf(NumberField.class, rows[13]).setText("7.5");
        @SuppressWarnings("unchecked")
        JComboBox<Object> baseflow = (JComboBox<Object>) ((ParameterPanel) view(tabs, 0)).getField(Messages.getString("ElementSubbasin_BaseflowMethod_L"));
        baseflow.setSelectedItem(BaseflowMethod.RECESSION);
        editor.save();
        assertEquals(7.5, sub.getLossComponent().getConductivity().doubleValue(), 1e-9);
        assertEquals(BaseflowMethod.RECESSION, sub.getBaseflowMethod());
        SnowMethod.LumpedSnow lumped = (SnowMethod.LumpedSnow) sub.getRoutingComponent();
        assertEquals(25.0, ((SnowMethod.TempIndexSnow) lumped.getElements().get(0)).getInitSwe().doubleValue(), 1e-9);
        int recession = tabs.indexOfTab(Messages.getString("ElementSubbasin_Base_Tab"));
        RecessionPanel panel = assertInstanceOf(RecessionPanel.class, view(tabs, recession));
        ((JTextField) panel.getField(Messages.getString("Initial Discharge"))).setText("4");
        editor.save();
        assertEquals(4.0, sub.getBaseflowParameters().getValue("Initial Discharge", 0.0), 1e-9);
        editor.dispose();
    }

    static Component view(JTabbedPane tabs, int index) {
        return ((JScrollPane) tabs.getComponentAt(index)).getViewport().getView();
    }

    /** The panel of rows of three a tab shows for a panel of its own (the first with 18 components). */
    private static JPanel rows(Container container) {
        for (Component c : container.getComponents()) {
            if (c instanceof JPanel panel && panel.getComponentCount() == 18) {
                return panel;
            }
            if (c instanceof Container inner && rows(inner) != null) {
                return rows(inner);
            }
        }
        return null;
    }

    private static void collect(Container container, List<NumberField> fields) {
        for (Component c : container.getComponents()) {
            if (c instanceof NumberField field) {
                fields.add(field);
            } else if (c instanceof Container inner) {
                collect(inner, fields);
            }
        }
    }
}
