package hms.gui.combo;

import hms.model.basin.loss.CapillaryMode;

import javax.swing.JComboBox;

/**
 * How a Green and Ampt loss gives the soil's capillarity (wetting front suction or soil
 * sorptivity); the items are the {@link CapillaryMode} constants.
 */
@SuppressWarnings("serial")
public class CapillaryMethodCombo extends JComboBox<CapillaryMode> {

    public CapillaryMethodCombo() {
        super(CapillaryMode.values());
    }

    public CapillaryMode getSelection() {
        return (CapillaryMode) getSelectedItem();
    }

    /** Selects the mode whose key is the given one; another key leaves the selection. */
    public void setSelection(String key) {
        for (CapillaryMode mode : CapillaryMode.values()) {
            if (mode.getKey().equals(key)) {
                setSelectedItem(mode);
                return;
            }
        }
    }
}
