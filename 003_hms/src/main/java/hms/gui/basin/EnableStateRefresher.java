/*
 * Decides which editing controls of a ParameterEntryPanel are enabled. If the owning panel does
 * not permit saving, all thirteen controls it touches are switched off. Otherwise the value,
 * description, entry-type, units and comment controls are switched on and refreshControls runs.
 * The source, interval and parameter combos are then enabled according to the panel's paired data
 * type and the selected entry type.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.PairedDataType;

class EnableStateRefresher implements Runnable {

    final ParameterEntryPanel form;

    EnableStateRefresher(ParameterEntryPanel form) {

        this.form = form;
    }

    @Override
    public void run() {
        if (!form.owner.savePermitted()) {
            form.valueField.setEnabled(false);
            form.descriptionField.setEnabled(false);
            form.entryTypeCombo.setEnabled(false);

            form.unitsField.setEnabled(false);
            form.unitsButton.setEnabled(false);
            form.commentField.setEnabled(false);
            form.optionCheckBox.setEnabled(false);
            form.sourceCombo.setEnabled(false);
            form.intervalCombo.setEnabled(false);
            form.longIntervalCombo.setEnabled(false);
            form.primaryCombo.setEnabled(false);
            form.secondaryCombo.setEnabled(false);
            form.tertiaryCombo.setEnabled(false);
        } else {
            form.valueField.setEnabled(true);
            form.descriptionField.setEnabled(true);
            form.entryTypeCombo.setEnabled(true);

            form.unitsField.setEnabled(true);
            form.unitsButton.setEnabled(true);
            form.commentField.setEnabled(true);
            // refreshControls runs before the type-specific calls below, so for any combo set
            // afterwards, the later setEnabled call decides its final state.
            form.refreshControls();

            String selectedType = (String) form.entryTypeCombo.getSelectedItem();

            // Parameter-value types enable the three parameter combos. The interval combos are not
            // touched in this branch and keep whatever state they had.
            if (form.dataType.equals(PairedDataType.PARAMETER_VALUE)
                    || form.dataType.equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
                form.primaryCombo.setEnabled(true);
                form.secondaryCombo.setEnabled(true);
                form.tertiaryCombo.setEnabled(true);

                // The source combo needs at least one item and a writable data object. With three
                // sources but a read-only object, for example, it stays disabled.
                form.sourceCombo.setEnabled(
                        (form.sourceCombo.getItemCount() > 0)
                        && !form.dataObject.isReadOnly());
            } else if (form.dataType.equals(PairedDataType.UHG_TABLE)) {
                // compareTo returning 0 means the strings are equal. For UHG tables an External
                // entry disables source and interval while longIntervalCombo stays enabled; any
                // other entry type enables all three.
                if (selectedType.compareTo(
                        Messages.getString("PD_EntryType_External"))
                        == 0) {
                    form.sourceCombo.setEnabled(false);
                    form.intervalCombo.setEnabled(false);
                    form.longIntervalCombo.setEnabled(true);
                } else {
                    form.sourceCombo.setEnabled(true);
                    form.intervalCombo.setEnabled(true);
                    form.longIntervalCombo.setEnabled(true);
                }
            } else {
                // All remaining types toggle only the source combo by entry type, and the interval
                // and parameter combos keep their prior state.
                if (selectedType.compareTo(
                        Messages.getString("PD_EntryType_External"))
                        == 0) {
                    form.sourceCombo.setEnabled(false);
                } else {
                    form.sourceCombo.setEnabled(true);
                }
            }
        }
    }
}
