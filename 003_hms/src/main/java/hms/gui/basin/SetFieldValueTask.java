/*
 * Writes a value string into the panel's value field as saved text, skipping the write when the
 * panel has been disposed.
 */
package hms.gui.basin;

class SetFieldValueTask implements Runnable {

    final String value;
    final ParameterEntryPanel form;

    SetFieldValueTask(ParameterEntryPanel form, String value) {

        this.form = form;
        this.value = value;
    }

    @Override
    public void run() {
        if (form.disposed) {
            return;
        }
        form.valueField.setSavedText(value);
    }
}
