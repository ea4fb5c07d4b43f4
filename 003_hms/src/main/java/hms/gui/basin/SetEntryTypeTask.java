/*
 * Sets the entry-type combo of a ParameterEntryPanel to External or Manual from a boolean, and
 * records that choice as the combo's saved value. A disposed panel is left alone.
 */
package hms.gui.basin;

import hms.Messages;

class SetEntryTypeTask implements Runnable {

    /**
     * true picks the External entry and false the Manual one.
     */
    final boolean external;
    final ParameterEntryPanel form;

    SetEntryTypeTask(ParameterEntryPanel form, boolean external) {

        this.form = form;
        this.external = external;
    }

    @Override
    public void run() {
        if (form.disposed) {
            return;
        }

        if (external) {
            // setSelectedItem is called only when the current item differs, but the saved value is
            // written in both cases.
            if (((String) form.entryTypeCombo.getSelectedItem())
                    .compareTo(
                            Messages.getString("PD_EntryType_External"))
                    != 0) {
                form.entryTypeCombo.setSelectedItem(
                        Messages.getString("PD_EntryType_External"));
            }
            form.entryTypeCombo.setSavedValue(
                    Messages.getString("PD_EntryType_External"));
        } else {
            if (((String) form.entryTypeCombo.getSelectedItem())
                    .compareTo(
                            Messages.getString("PD_EntryType_Manual"))
                    != 0) {
                form.entryTypeCombo.setSelectedItem(
                        Messages.getString("PD_EntryType_Manual"));
            }
            form.entryTypeCombo.setSavedValue(
                    Messages.getString("PD_EntryType_Manual"));
        }
    }
}
