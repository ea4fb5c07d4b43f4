package hms.gui.combo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hms.gui.widget.NumberField;
import hms.gui.widgets.ColumnCount;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.data.Units;

import java.awt.Component;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * An editor form as the 003 editors build it: caption, field, filler rows in the three-column
 * layout, with the first-commit average-or-specified combo and a number field.
 */
class GuiKitFormPanelTest {

    private static JPanel form(Component... rows) {
        JPanel panel = new JPanel(ComponentFactory.createLayout(ColumnCount.THREE));
        for (Component c : rows) {
            panel.add(c);
        }
        panel.setSize(panel.getPreferredSize().width + 100, panel.getPreferredSize().height);
        panel.doLayout();
        return panel;
    }

    @Test
    void formFieldsReadBackAndTrackChanges() {
        LabeledField methodLabel = new LabeledField("Method", true);
        AverageOrSpecifiedComboBox method = new AverageOrSpecifiedComboBox();
        LabeledField depthLabel = new LabeledField("Depth");
        depthLabel.setUnits("MM");
        NumberField depth = new NumberField(Units.NUMBER.getFormat());
        JPanel panel = form(methodLabel, method, ComponentFactory.createFiller(),
                depthLabel, depth, ComponentFactory.createFiller());

        // loading the model's values leaves the form unmodified
        method.setSpecified(false);
        depth.setValue("12.5");
        assertEquals("12.5", depth.getText());
        assertFalse(method.isModified() || depth.isModified());

        // the user's edits read back and set the flags
        method.setSelectedItem(AverageOrSpecifiedComboBox.specifiedLabel);
        depth.selectAll();
        depth.replaceSelection("7.25");
        depth.replaceSelection("x");
        assertTrue(method.isSpecified());
        assertEquals("7.25", depth.getText());
        assertTrue(method.isModified());
        assertTrue(depth.isModified());

        // applying and reloading clears them; the units follow the caption
        method.setSpecified(method.isSpecified());
        depth.setValue(depth.getText());
        assertFalse(method.isModified() || depth.isModified());
        assertEquals("Depth (MM)", depthLabel.getText());

        // rows line up: the field of the second row sits below the first, in the same column
        assertEquals(method.getX(), depth.getX());
        assertTrue(depth.getY() >= method.getY() + method.getHeight());
        assertTrue(depth.getX() >= methodLabel.getX() + methodLabel.getWidth());
        assertEquals(6, panel.getComponentCount());
    }

    @Test
    void undoPutsTheLoadedValueBack() {
        NumberField field = new NumberField(Units.DEFAULT.getFormat());
        field.setValue("3");
        field.setText("4");
        field.undo();
        assertEquals("3", field.getText());
        assertFalse(field.isModified());

        UtmZoneComboBox zone = new UtmZoneComboBox();
        zone.selectItem("UTM 12 N");
        zone.setSelectedItem("UTM 5 S");
        assertTrue(zone.isModified());
        zone.undo();
        assertEquals(32612, zone.getEpsgCode());
        assertFalse(zone.isModified());
    }
}
