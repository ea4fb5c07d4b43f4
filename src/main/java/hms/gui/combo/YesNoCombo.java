package hms.gui.combo;

import hms.Messages;
import hms.gui.widget.SearchableComboBox;

/**
 * A yes/no choice of the reservoir editor (dam break, dam seepage, additional release,
 * evaporation). The item loaded with setSelection is the original, so isModified tells whether
 * the user picked the other one.
 */
@SuppressWarnings("serial")
public class YesNoCombo extends SearchableComboBox<String> {

    public static final String YES = Messages.getString("YesNoCombo_Yes");
    public static final String NO = Messages.getString("YesNoCombo_No");

    public YesNoCombo() {
        super(new String[] {YES, NO});
    }

    /** Selects YES or NO as the loaded item. */
    public void setSelection(String selection) {
        selectItem(selection);
    }
}
