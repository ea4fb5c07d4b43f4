/*
 * Reloads the grade-curve combo of a GradeCurvePanel from the diameter-percent tables held by
 * ModelRegistry. Table names are sorted and placed after a leading none entry. The previous
 * selection is restored when possible, the earlier saved value is put back, and the panel's state
 * is then updated. Everything is skipped once the panel is disposed.
 */
package hms.gui.basin;

import hms.Messages;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.data.DataTable;
import hms.model.data.PairedDataType;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

class RefreshGradeCurveTask implements Runnable {

    final GradeCurvePanel form;

    RefreshGradeCurveTask(GradeCurvePanel form) {

        this.form = form;
    }

    @Override
    public void run() {
        if (form.disposed) {
            return;
        }
        // Both the visible selection and the saved value are read before setModel replaces the
        // list, because a new DefaultComboBoxModel starts with its own selection.
        String selected
                = (String) form.gradeCurveCombo.getSelectedItem();
        String tip
                = form.gradeCurveCombo.getSavedValue();

        List diaTables
                = ModelRegistry.getInstance()
                .getTables(PairedDataType.DIAMETER_PERCENT_TABLE);

        Vector v
                = new Vector(diaTables.size());

        for (int i = 0; i < diaTables.size(); i++) {
            v.add(
                    ((DataTable) diaTables.get(i)).getName());
        }

        // Sorting happens before the none entry is inserted, so that entry always stays first.
        // Tables named B and A give None, A, B.
        Collections.sort(v, DataComparators.stringComparator());

        v.add(0, Messages.getString("SSA_GradeCurve_None"));

        form.gradeCurveCombo.setModel(
                new DefaultComboBoxModel(v));

        if (selected != null
                && selected.length() > 0) {
            form.gradeCurveCombo.setSelectedItem(selected);

            // If restoring the name leaves no selection, the combo falls back to the none entry
            // and records it as saved.
            if (form.gradeCurveCombo.getSelectedItem() == null) {
                form.gradeCurveCombo.setSelectedItem(
                        Messages.getString("SSA_GradeCurve_None"));
                form.gradeCurveCombo.setSavedValue(
                        Messages.getString(
                                "SSA_GradeCurve_None"));
            }
        } else {
            form.gradeCurveCombo.setSelectedItem(
                    Messages.getString("SSA_GradeCurve_None"));

            form.gradeCurveCombo.setSavedValue(
                    Messages.getString("SSA_GradeCurve_None"));
        }

        // A non-empty saved value from before the reload overrides the none value written above,
        // so only the visible selection is reset.
        if (tip != null && tip.length() > 0) {
            form.gradeCurveCombo.setSavedValue(tip);
        }
        form.updateState(true);
    }
}
