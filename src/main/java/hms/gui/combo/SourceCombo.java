package hms.gui.combo;

import hms.model.basin.sediment.TailwaterLocation;
import hms.model.basin.sediment.TailwaterMethod;

/**
 * The tailwater method chooser of 003's reservoir editor (a TailwaterMethodCombo): the methods for
 * the main or the auxiliary tailwater by display name, the chosen one read back as a
 * TailwaterMethod.
 */
@SuppressWarnings("serial")
public class SourceCombo extends TailwaterMethodCombo {

    public SourceCombo(TailwaterLocation location) {
        super(location);
    }

    /** Selects the method with this display name as the loaded one. */
    public void setInitialValue(String displayName) {
        setValue(displayName);
    }

    /** The chosen method; NONE when the selection names none. */
    public TailwaterMethod getSelectedOptions() {
        return getValue();
    }
}
