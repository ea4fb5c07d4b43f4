package hms.gui.combo;

import hms.gui.components.ChoiceComboBox;
import hms.model.data.DataManager;
import hms.model.data.PairedData;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;
import hms.model.data.StringComparators;

import javax.swing.DefaultComboBoxModel;

public class PercentTableFilterComboBox extends ChoiceComboBox {

    private final transient PairedDataListener percentTableListener;

    public PercentTableFilterComboBox() {
        // The list is filled before the listener is registered.
        reloadPercentTables();
        percentTableListener = new PercentTableListener(this, DataManager.getPairedDataManager());
    }

    /**
     * Only percent tables are listed, sorted by the name comparator; the new model drops any
     * earlier selection.
     */
    final void reloadPercentTables() {
        String[] percentTableNames = DataManager.getPairedDataManager().getPairedData(PairedDataType.PERCENT_TABLE)
                .stream()
                .map(PairedData::getName).sorted(StringComparators.getNameComparator())
                .toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(percentTableNames));
    }
}
