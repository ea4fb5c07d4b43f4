package hms.gui.combo;

import hms.Messages;
import hms.gui.widget.SearchableComboBox;

import javax.swing.DefaultComboBoxModel;

/**
 * The choice of whether a method is used: enabled or disabled (the reservoir sediment editor's
 * dynamic capacity method). The labels are public so that callers compare against the same
 * localized strings.
 */
@SuppressWarnings("serial")
public class MethodComboBox extends SearchableComboBox<String> {

    public static final String ENABLED = Messages.get("MethodComboBox_Enabled");
    public static final String DISABLED = Messages.get("MethodComboBox_Disabled");

    public MethodComboBox() {
        setModel(new DefaultComboBoxModel<>(new String[] {DISABLED, ENABLED}));
    }

    /** Selects the named choice as the loaded one. */
    public void setSelectedName(String name) {
        selectItem(name);
    }
}
