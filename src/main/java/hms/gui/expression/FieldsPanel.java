package hms.gui.expression;

import hms.Messages;
import hms.model.Project;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import systems.uom.common.USCustomary;
import tech.units.indriya.unit.Units;

/**
 * Picker of the element type's input fields (in the project's unit system): the chosen field is
 * reported as an "InputArea" property change for the expression text, in the square brackets the
 * evaluator resolves.
 */
class FieldsPanel extends JPanel {

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    FieldsPanel(ElementType elementType) {
        setLayout(new FlowLayout(FlowLayout.LEFT));
        Project project = ModelRegistry.getProject();
        // 1 is U.S. customary units; any other system takes the metric field names.
        FieldSource source = project != null && project.getUnitSystem() == 1
                ? UnitFieldSource.forUnits(USCustomary.getInstance())
                : UnitFieldSource.forUnits(Units.getInstance());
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
