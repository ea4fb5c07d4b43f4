package hms.gui.combo;

import hms.model.basin.loss.CanopyMethod;

import javax.swing.JComboBox;

/**
 * The initial condition of a loss tab (initial water content or initial moisture deficit); the
 * items are the {@link CanopyMethod} constants, shown by their display names.
 */
@SuppressWarnings("serial")
public class CanopyMethodCombo extends JComboBox<CanopyMethod> {

    public CanopyMethodCombo() {
        super(CanopyMethod.values());
    }

    public CanopyMethod getSelection() {
        return (CanopyMethod) getSelectedItem();
    }

    public CanopyMethod getSelectedMethod() {
        return getSelection();
    }

    /** Selects the choice whose key is the given one; another key leaves the selection. */
    public void setSelection(String key) {
        for (CanopyMethod method : CanopyMethod.values()) {
            if (method.getKey().equals(key)) {
                setSelectedItem(method);
                return;
            }
        }
    }

    /** Selects the choice whose name or shown text is the given one; others leave the selection. */
    public void selectByName(String name) {
        for (CanopyMethod method : CanopyMethod.values()) {
            if (method.getName().equalsIgnoreCase(name) || method.getDisplayName().equals(name)) {
                setSelectedItem(method);
                return;
            }
        }
    }
}
