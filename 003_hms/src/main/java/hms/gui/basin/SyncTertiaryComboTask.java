/*
 * Sets the tertiary combo from a parameter. It selects index 0 when the component type is
 * undefined, and otherwise the item equal to the parameter's getLabel(false). In both cases the
 * selection is recorded as the saved value.
 */
package hms.gui.basin;

import hms.model.ComponentType;
import hms.model.Parameter2;

class SyncTertiaryComboTask implements Runnable {

    final Parameter2 parameter;
    final ParameterEntryPanel form;

    SyncTertiaryComboTask(ParameterEntryPanel form, Parameter2 parameter) {

        this.form = form;
        this.parameter = parameter;
    }

    @Override
    public void run() {
        if (parameter.getComponentParameter().getComponentType().equals(
                ComponentType.UNDEFINED)) {
            form.tertiaryCombo.setSelectedIndex(0);

            form.tertiaryCombo.setSavedValue(form.tertiaryCombo.getSelectedItem());
        } else {
            // Only the component type is tested here, unlike the secondary task, which also checks
            // for an undefined component parameter.
            form.tertiaryCombo.setSelectedItem(
                    parameter.getLabel((false)));

            form.tertiaryCombo.setSavedValue(form.tertiaryCombo.getSelectedItem());
        }
    }
}
