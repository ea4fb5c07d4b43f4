package hms.gui.combo;

import hms.Messages;
import hms.gui.widget.SearchableComboBox;

/**
 * Whether the reservoir routing adapts its time step: enabled or disabled. The item loaded with
 * setSelection is the original, so isModified tells whether the user picked the other one.
 */
@SuppressWarnings("serial")
public class AdaptiveCombo extends SearchableComboBox<String> {

    public static final String ENABLED = Messages.getString("AdaptiveCombo_Enabled");
    public static final String DISABLED = Messages.getString("AdaptiveCombo_Disabled");

    public AdaptiveCombo() {
        super(new String[] {ENABLED, DISABLED});
    }

    /** Selects ENABLED or DISABLED as the loaded item. */
    public void setSelection(String selection) {
        selectItem(selection);
    }

    public boolean isEnabledSelected() {
        return ENABLED.equals(getSelectedItem());
    }
}
