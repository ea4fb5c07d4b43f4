/*
 * Offers the localized average and specified labels as a two-entry choice and maps it to a
 * boolean, true meaning specified.
 */
package hms.gui.combo;

import hms.Messages;
import hms.gui.widget.SearchableComboBox;

import java.util.Objects;

import javax.swing.DefaultComboBoxModel;

public class AverageOrSpecifiedComboBox extends SearchableComboBox<String> {

    public static final String averageLabel = Messages.get("RSB_Method_Average");
    public static final String specifiedLabel = Messages.get("RSB_Method_Specified");

    public AverageOrSpecifiedComboBox(){
        String[] choices = {averageLabel, specifiedLabel};
        setModel(new DefaultComboBoxModel<>(choices));
    }

    public void setSpecified(boolean state) {
        selectItem(state ? specifiedLabel : averageLabel);
    }

    /**
     * A null selection compares unequal through Objects.equals, so it reads as false, the same as
     * average.
     */
    public boolean isSpecified() {
        return Objects.equals(selectedValue(), specifiedLabel);
    }
}
