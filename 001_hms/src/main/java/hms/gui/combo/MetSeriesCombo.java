/*
 * Lists each TemporalMethod except UNDEFINED by its internal string, not its label.
 * getSelectedSeries decodes the selection with fromInternalString, so the displayed text is that
 * internal form.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.met.frequency.TemporalMethod;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/** Combo box containing list of storm definition options
 *
 */
public class MetSeriesCombo extends SearchableComboBox<String> {

    public MetSeriesCombo() {
        String [] items = Arrays
                .stream(TemporalMethod.values())
                .filter(s -> !s.equals(TemporalMethod.UNDEFINED))
                .map(TemporalMethod::toInternalString)
                .toArray(String[]::new);
        // DefaultComboBoxModel starts with the first entry selected.
        setModel(new DefaultComboBoxModel<>(items));
    }

    public TemporalMethod getSelectedSeries() {
        return TemporalMethod.fromInternalString(getSelectedText());
    }
}
