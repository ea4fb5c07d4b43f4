package hms.gui.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Messages;
import hms.gui.editor.BasinElementEditor;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.SubbasinElement;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.loss.LossParameters;
import hms.model.element.ElementType;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An element editor tab hears its element through its ParamValueListener: a value changed outside
 * the editor shows in the open tab, a locked element disables the tab's fields, and a value typed
 * in a tab is not lost when another tab of the same element writes first.
 */
class ElementTabListenerTest {

    @Test
    void tabFollowsItsElement(@TempDir Path dir) throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        Basin basin = new Basin("b", "", dir.resolve("b.basin").toString());
        SubbasinElement sub = (SubbasinElement) basin.createElement("S", ElementType.SUBBASIN);
        sub.setLossRateMethod(LossMethodType.SCS_LOSS);
        BasinElementEditor editor = new BasinElementEditor(null, new BasinModel(basin), List.of("S"), false);
        try {
            JTabbedPane tabs = editor.getTabs();
            ParameterPanel main = (ParameterPanel) view(tabs, 0);
            JTextField curve = curveField(tabs);
            // changed outside the editor (another editor, a parameter table)
            sub.getLossComponent().setValue(LossParameters.CURVE_NUMBER, 65.0);
            SwingUtilities.invokeAndWait(sub::componentChanged);
            assertEquals(65.0, Double.parseDouble(curve.getText()), 1e-9);
            // typed in two tabs: the first tab's write does not reload the second before it writes
            ((JTextField) main.getField(Messages.getString("ElementSubbasin_Area_L"))).setText("12");
            curve.setText("81");
            SwingUtilities.invokeAndWait(editor::save);
            assertEquals(12.0, sub.getArea().doubleValue(), 1e-9);
            assertEquals(81.0, sub.getLossComponent().getValue(LossParameters.CURVE_NUMBER, 0.0), 1e-9);
            // a locked element is not edited
            SwingUtilities.invokeAndWait(() -> sub.setReadOnly(true));
            assertFalse(curveField(tabs).isEnabled());
        } finally {
            editor.dispose();
        }
    }

    private static JTextField curveField(JTabbedPane tabs) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (view(tabs, i) instanceof ScsLossPanel loss) {
                return (JTextField) loss.getField(LossParameters.CURVE_NUMBER);
            }
        }
        return null;
    }

    private static Component view(JTabbedPane tabs, int index) {
        return ((JScrollPane) tabs.getComponentAt(index)).getViewport().getView();
    }
}
