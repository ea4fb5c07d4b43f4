/*
 * Sets the secondary combo from a parameter's component parameter. It selects index 0 when either
 * the component type or the component parameter itself is undefined, and the parameter's name
 * otherwise. The result is then stored as the saved value.
 */
package hms.gui.basin;

import hms.model.ComponentParameter;
import hms.model.ComponentType;
import hms.model.Parameter2;

class SyncSecondaryComboTask implements Runnable {

    final Parameter2 parameter;
    final ParameterEntryPanel form;

    SyncSecondaryComboTask(ParameterEntryPanel form, Parameter2 parameter) {

        this.form = form;
        this.parameter = parameter;
    }

    @Override
    public void run() {
        // Because the type is tested first, a parameter whose type is undefined goes to index 0
        // even if its component parameter is defined.
        if (parameter.getComponentParameter()
                .getComponentType().equals(
                        ComponentType.UNDEFINED)
                || parameter.getComponentParameter()
                .equals(ComponentParameter.UNDEFINED)) {
            form.secondaryCombo.setSelectedIndex(0);
        } else {
            form.secondaryCombo.setSelectedItem(
                    parameter.getComponentParameter().getName());
        }
        // The saved value is taken from the combo after selection, so it matches what is shown.
        form.secondaryCombo.setSavedValue(form.secondaryCombo.getSelectedItem());
    }
}
