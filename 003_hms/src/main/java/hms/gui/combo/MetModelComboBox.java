/*
 * Lists the display names of every MetModel except UNKNOWN, is built only through create, and
 * converts between selection and MetModel in both directions via display names.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.met.method.MetModel;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class MetModelComboBox extends SearchableComboBox<String> {

    private MetModelComboBox() {
        String [] modelNames = Arrays.stream(MetModel.values())
                .filter(type -> ! type.equals(MetModel.UNKNOWN))
                .map(MetModel::getDisplayName)
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(modelNames));
    }

    public static MetModelComboBox create() {
        return new MetModelComboBox();
    }

    /**
     * Selection goes by display name, so it round-trips with selectedMetModel for any offered
     * model.
     */
    public void setMetModel(MetModel model) {
        selectItem(model.getDisplayName());
    }

    public MetModel selectedMetModel() {
        return MetModel.fromDisplayName(selectedValue());
    }

}
