package hms.gui.basin.discretization;

import hms.gui.diameter.Descriptors;
import hms.gui.diameter.DiscretizationItem;
import hms.gui.diameter.EditorRow;
import hms.gui.diameter.ParameterSink;
import hms.model.basin.baseflow.BaseflowParameters;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * One subbasin's row of the linear reservoir baseflow table: editable text copies of the two
 * groundwater layers' initial flow, storage coefficient and number of reservoirs, keyed by the
 * parameter names of the subbasin's baseflow block (KEYS, the table's column order). A cell
 * counts as changed while its text differs from the baseflow's current text.
 */
public class LinearReservoirRow implements DiscretizationItem, ParameterSink {

    /** The parameter names of the columns after the subbasin name, in column order. */
    static final String[] KEYS = {"GW 1 Initial", BaseflowParameters.STORAGE_COEFFICIENT, "GW 1 Reservoirs",
        "GW 2 Initial", "GW 2 Coefficient", "GW 2 Reservoirs"};

    private final BaseflowParameters baseflow;
    private final String name;
    private final String[] values = new String[KEYS.length];
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

    public LinearReservoirRow(BaseflowParameters baseflow) {
        this.baseflow = baseflow;
        this.name = baseflow.getSubbasin().getName();
        for (int i = 0; i < KEYS.length; i++) {
            values[i] = baseflow.getText(KEYS[i]);
        }
    }

    @Override
    public String getKey() {
        return name;
    }

    @Override
    public EditorRow getEditorRow() {
        return Descriptors.lookup(name);
    }

    /** The text of the column's parameter (index into KEYS). */
    public String getValue(int index) {
        return values[index];
    }

    public void setValue(int index, String value) {
        String old = values[index];
        values[index] = value;
        changeSupport.firePropertyChange(KEYS[index], old, value);
    }

    public boolean isChanged(int index) {
        return !values[index].equals(baseflow.getText(KEYS[index]));
    }

    /**
     * Writes each value to the baseflow; a value it refuses is cleared, the others are taken as
     * the baseflow now holds them.
     */
    @Override
    public void refresh() {
        for (int i = 0; i < KEYS.length; i++) {
            if (baseflow.setText(KEYS[i], values[i]) != 0) {
                setValue(i, "");
            } else if (!values[i].isEmpty()) {
                setValue(i, baseflow.getText(KEYS[i]));
            }
        }
    }

    @Override
    public void attach(PropertyChangeListener observer) {
        changeSupport.addPropertyChangeListener(observer);
    }

    @Override
    public void detach(PropertyChangeListener observer) {
        changeSupport.removePropertyChangeListener(observer);
    }

    /** Sets the value of the parameter of that name; an unknown name throws IllegalArgumentException. */
    @Override
    public void setParameter(String key, String value) {
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i].equals(key)) {
                setValue(i, value);
                return;
            }
        }
        throw new IllegalArgumentException("Invalid parameter = " + key);
    }
}
