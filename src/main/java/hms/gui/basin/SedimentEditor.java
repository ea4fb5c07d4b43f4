package hms.gui.basin;

import hms.Messages;
import hms.gui.Disposable;
import hms.gui.combo.YesNoCombo;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.RoutingElement;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JOptionPane;

/**
 * The sediment row of an element's tab: whether the element computes sediment (yes/no). A change
 * of the choice reaches the tab's listeners, which ask to change the element's sediment methods
 * (changeMethods) before the choice is applied.
 */
public class SedimentEditor implements ComponentEditor, Editable, Applicable, Disposable {
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final RoutingElement element;
    private final LabeledField label;
    private final YesNoCombo combo;
    private boolean loading;

    public SedimentEditor(RoutingElement element, String labelKey, String toolTipKey) {
        this.element = element;
        label = new LabeledField(Messages.msg(labelKey));
        label.setToolTipText(Messages.msg(toolTipKey));
        combo = new YesNoCombo();
        reset();
        combo.addActionListener(e -> {
            if (!loading && isModified()) {
                changeSupport.firePropertyChange("sediment", null, combo.getSelectedItem());
            }
        });
    }

    private String loaded() {
        return element.isSedimentEnabled() ? YesNoCombo.YES : YesNoCombo.NO;
    }

    /** Loads the choice from the element. */
    @Override
    public void reset() {
        loading = true;
        combo.setSelection(loaded());
        loading = false;
    }

    @Override
    public Component[] getRowComponents() {
        return new Component[] {label, combo, ComponentFactory.filler()};
    }

    @Override
    public boolean isModified() {
        return !loaded().equals(combo.getSelectedItem());
    }

    @Override
    public void apply() {
        if (isModified()) {
            element.setSedimentEnabled(YesNoCombo.YES.equals(combo.getSelectedItem()));
        }
    }

    /**
     * The choice changed: the user confirms the message (the element's sediment methods change
     * with it) and the choice is applied and the view shows the element again; else the choice
     * goes back to the element's.
     */
    public void changeMethods(ElementEditor view, String message) {
        if (!isModified()) {
            return;
        }
        if (JOptionPane.showConfirmDialog(view, message, null, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
            apply();
            view.refresh();
        } else {
            reset();
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public void dispose() {
    }
}
