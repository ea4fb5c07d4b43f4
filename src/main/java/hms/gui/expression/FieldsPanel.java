package hms.gui.expression;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import tech.units.indriya.unit.Units;

/**
 * Picker of the element type's input fields (in the unit system of the current basin's
 * characteristics): the chosen field is reported as an "InputArea" property change for the
 * expression text, in the square brackets the evaluator resolves.
 */
class FieldsPanel extends JPanel {

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    FieldsPanel(ElementType elementType) {
        setLayout(new FlowLayout(FlowLayout.LEFT));
        // The unit system of the current basin's characteristics, whose field names the evaluators resolve.
        Basin basin = ModelRegistry.getComponentManager();
        FieldSource source = UnitFieldSource.forUnits(basin != null ? basin.getTerrainData().getUnits() : Units.getInstance());
        JComboBox<Object> combo = new JComboBox<>(source.fieldsFor(elementType).toArray());
        add(new JLabel(Messages.get("Expression_Calculator_Inputs")));
        add(combo);
        JButton insert = new JButton(Messages.get("Expression_Calculator_Insert"));
        insert.addActionListener(e -> {
            if (combo.getSelectedItem() != null) {
                changes.firePropertyChange("InputArea", null, "[" + combo.getSelectedItem() + "]");
            }
        });
        add(insert);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Called by JPanel's constructor before the support exists.
        if (changes != null) {
            changes.addPropertyChangeListener(listener);
        }
    }
}
