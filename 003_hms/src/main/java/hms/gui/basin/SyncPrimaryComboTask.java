/*
 * Sets the primary combo from the component type of a parameter's component parameter. An
 * undefined type selects the first entry, and any other type selects the entry with the type's
 * name. The resulting selection is then stored as the saved value.
 */
package hms.gui.basin;

import hms.model.ComponentType;
import hms.model.Parameter2;

class SyncPrimaryComboTask implements Runnable {

    final Parameter2 parameter;
    final ParameterEntryPanel form;

    SyncPrimaryComboTask(ParameterEntryPanel form, Parameter2 parameter) {

        this.form = form;
        this.parameter = parameter;
    }

    @Override
    public void run() {
        if (parameter.getComponentParameter().getComponentType().equals(
                ComponentType.UNDEFINED)) {
            form.primaryCombo.setSelectedIndex(0);
        } else {
            form.primaryCombo.setSelectedItem(
                    parameter.getComponentParameter().getComponentType().getName());
        }
        // Saved after either branch. If the name is not in a non-editable combo's list, this
        // records whatever selection the combo kept.
        form.primaryCombo.setSavedValue(form.primaryCombo.getSelectedItem());
    }
}
