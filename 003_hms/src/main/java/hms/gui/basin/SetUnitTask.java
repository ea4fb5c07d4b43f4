/*
 * Sets the units field's saved text to a given value, doing nothing once the panel has been
 * disposed.
 */
package hms.gui.basin;

class SetUnitTask implements Runnable {

    final String value;
    final ParameterEntryPanel form;

    SetUnitTask(ParameterEntryPanel form, String value) {

        this.form = form;
        this.value = value;
    }

    @Override
    public void run() {
        if (form.disposed) {
            return;
        }
        form.unitsField.setSavedText(value);
    }
}
