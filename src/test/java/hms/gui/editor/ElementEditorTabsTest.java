package hms.gui.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import app.canopy.panel.BasinCanopyPanel;
import hms.Messages;
import hms.gui.widget.NumberField;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.SubbasinElement;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.interception.GriddingMode;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The element editor opened on a subbasin shows the tabs of its methods, canopy before loss, and
 * what is typed into the loss tab reaches the subbasin when the editor saves.
 */
class ElementEditorTabsTest {

    @Test
    void subbasinTabsWriteTheirEditsOnSave(@TempDir Path dir) {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = new Basin("b", "", dir.resolve("b.basin").toString());
        SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
        sub.setCanopyMethod(GriddingMode.SIMPLE);
        sub.setLossRateMethod(LossMethodType.GREEN_AMPT);

        BasinElementEditor editor = new BasinElementEditor(null, new BasinModel(basin), List.of("S"), false);
        JTabbedPane tabs = editor.getTabs();
        int canopy = tabs.indexOfTab(Messages.getString("ElementSubbasin_Canopy_Tab"));
        int loss = tabs.indexOfTab(Messages.getString("ElementSubbasin_Loss_Tab"));
        assertEquals(0, canopy);
        assertEquals(1, loss);
        assertInstanceOf(BasinCanopyPanel.class, view(tabs, canopy));

        // rows of three: initial condition, initial deficit, capillarity, suction, conductivity, impervious
        Component[] rows = ((JPanel) view(tabs, loss)).getComponents();
        assertEquals(18, rows.length);
        assertInstanceOf(NumberField.class, rows[13]).setText("7.5");
        editor.save();
        assertEquals(7.5, sub.getLossComponent().getConductivity().doubleValue(), 1e-9);
        editor.dispose();
    }

    private static Component view(JTabbedPane tabs, int index) {
        return ((JScrollPane) tabs.getComponentAt(index)).getViewport().getView();
    }
}
