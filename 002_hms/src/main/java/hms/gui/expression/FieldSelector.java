/*
 * Panel with a label and a combo box of field names that reports each selection as a
 * "FieldSelection" property change.
 */
package hms.gui.expression;

import hms.Messages;

import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FieldSelector extends JPanel {

    private final JComboBox combo;
    private final PropertyChangeSupport changes;

    FieldSelector(List labels) {
        // A flow layout with a label and a combo box
        changes = new PropertyChangeSupport(this);
        setLayout(new FlowLayout(FlowLayout.LEFT));
        add(new JLabel(Messages.get("Expression_Calculator_Field")));
        // Every element of labels must be a String, or toArray into a String array throws
        // ArrayStoreException.
        String[] items = (String[]) labels.toArray(new String[0]);
        DefaultComboBoxModel inputModel = new DefaultComboBoxModel(items);
        combo = new JComboBox(inputModel);
        // The old value is the empty string, so the event fires unless the selected item itself
        // equals an empty string.
        combo.addActionListener(e -> changes.firePropertyChange("FieldSelection", "", combo.getSelectedItem()));
        add(combo);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public String selectedField() {
        // With an empty list nothing is selected and this returns the text "null".
        return String.valueOf(combo.getSelectedItem());
    }
}
