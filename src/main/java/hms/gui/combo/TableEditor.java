package hms.gui.combo;

import hms.Messages;
import hms.model.data.PairedDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * The paired-data table chooser of the element editors: the tables of one type, led by
 * "--None--", as {@link DataListCombo} lists and follows them. The editors treat "no table" as
 * null: the "--None--" entry, and the grade curve editor's none (SSA_GradeCurve_None), read back
 * as null, and a null or empty name selects it.
 */
@SuppressWarnings("serial")
public class TableEditor extends DataListCombo {

    private static final String NONE = "--None--";

    public TableEditor(PairedDataType type) {
        super(type);
    }

    private static String orNull(String name) {
        return NONE.equals(name) || Messages.getString("SSA_GradeCurve_None").equals(name) ? null : name;
    }

    /** Reloads the table names and selects the named table as the loaded one. */
    @Override
    public void setSelectedValue(String name) {
        super.setSelectedValue(name == null || name.isEmpty() ? NONE : name);
    }

    @Override
    public void setValue(Object name) {
        setSelectedValue(name == null ? null : name.toString());
    }

    @Override
    public void setInitialValue(Object name) {
        setValue(name);
    }

    public void setSelectedName(String name) {
        setSelectedValue(name);
    }

    /** The selected table, or null for "--None--". */
    @Override
    public String getSelectedValue() {
        return orNull(super.getSelectedValue());
    }

    @Override
    public String getValue() {
        return getSelectedValue();
    }

    @Override
    public String getSelectedName() {
        return getSelectedValue();
    }

    /** The names of the listed tables, without "--None--". */
    public List<String> getTableNames() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            String name = orNull(getItemAt(i));
            if (name != null) {
                names.add(name);
            }
        }
        return names;
    }
}
