/*
 * Rebuilds the lower part of a ParameterEntryPanel so it shows only the rows that fit the current
 * entry type and data type. It keeps the first nine children, removes the rest, and then appends
 * rows for units and comments, parameter combos, source and intervals as their conditions allow.
 * Finally it calls refreshControls and lays the panel out again. It does nothing once the panel is
 * disposed.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.PairedDataType;

class RebuildLayoutTask implements Runnable {

    final ParameterEntryPanel form;

    RebuildLayoutTask(ParameterEntryPanel form) {

        this.form = form;
    }

    @Override
    public void run() {
        if (form.disposed) {
            return;
        }

        int cmpCount = form.getComponentCount();

        // Keep the first nine components and rebuild the rest.
        if (cmpCount > 9) {
            // Removing index 9 repeatedly drops everything after the first nine. With 15 children
            // the loop runs six times and leaves indices 0 to 8.
            for (int i = cmpCount; i > 9; i--) {
                form.remove(9);
            }
        }

        // Rows are appended in this order, so the units and comment row appears only for External
        // entries and always sits above the parameter, source and interval rows.
        if (((String) form.entryTypeCombo.getSelectedItem())
                .compareTo(
                        Messages.getString("PD_EntryType_External"))
                == 0) {
            form.add(form.unitsLabel);
            form.add(form.unitsField);
            form.add(form.unitsButton);
            form.add(form.commentLabel);
            form.add(form.commentField);
            form.add(form.optionCheckBox);
        }

        if (form.dataType.equals(PairedDataType.PARAMETER_VALUE)
                || form.dataType.equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
            form.add(form.primaryLabel);
            form.add(form.primaryCombo);
            form.add(form.createSpacer());
            form.add(form.secondaryLabel);
            form.add(form.secondaryCombo);
            form.add(form.createSpacer());
            form.add(form.tertiaryLabel);
            form.add(form.tertiaryCombo);
            form.add(form.createSpacer());
        }

        // Percent tables, percent patterns and probability distributions get no source row; every
        // other type does.
        if (!(form.dataType.equals(PairedDataType.PERCENT_TABLE)
                || form.dataType.equals(PairedDataType.PERCENT_PATTERN)
                || form.dataType.equals(PairedDataType.PROBABILITY_DISTRIBUTION))) {
            form.add(form.sourceLabel);
            form.add(form.sourceCombo);
            form.add(form.createSpacer());
        }

        // This test reads the data object's own type, not the panel's dataType field, so the
        // interval rows follow the object.
        if (form.dataObject.getType().equals(PairedDataType.UHG_TABLE)) {
            form.add(form.intervalLabel);
            form.add(form.intervalCombo);
            form.add(form.createSpacer());
            form.add(form.longIntervalLabel);
            form.add(form.longIntervalCombo);
            form.add(form.createSpacer());
        }

        // refreshControls runs after the children are in place. invalidate, validate and repaint
        // then lay out and draw the new set.
        form.refreshControls();

        form.invalidate();
        form.validate();
        form.repaint();
    }
}
