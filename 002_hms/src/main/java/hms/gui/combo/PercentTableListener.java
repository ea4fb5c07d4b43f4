package hms.gui.combo;

import hms.Messages;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.DataCatalog;
import hms.model.data.PairedDataType;

class PercentTableListener extends PairedDataEditor {

    final PercentTableFilterComboBox combo;

    PercentTableListener(PercentTableFilterComboBox combo, DataCatalog pairedDataManager) {
        this.combo = combo;
        super(pairedDataManager);
    }

    @Override
    public void pairedDataAdded(PairedData pairedData) {
        // Changes to other paired-data types leave this combo untouched.
        if (pairedData.getType().equals(PairedDataType.PERCENT_TABLE)) {
            combo.reloadPercentTables();
        }
    }

    @Override
    public void pairedDataRemoved(PairedData pairedData) {
        if (pairedData.getType().equals(PairedDataType.PERCENT_TABLE)) {
            // Read before reloading, because the new model drops the selection; an unaffected
            // selection is put back afterwards.
            String currentPercentTable = String.valueOf(combo.getSelectedItem());
            combo.reloadPercentTables();
            if (currentPercentTable.equals(pairedData.getName())) {
                combo.setSelectedItem(Messages.getString(""));
            } else {
                combo.setSelectedItem(currentPercentTable);
            }
        }
    }

    @Override
    public void pairedDataRenamed(String oldName, PairedData pairedData) {
        if (pairedData.getType().equals(PairedDataType.PERCENT_TABLE)) {
            String currentName = String.valueOf(combo.getSelectedItem());
            combo.reloadPercentTables();
            // When the selected table is the one renamed, it stays selected under its new name.
            if (currentName.equals(oldName)) {
                combo.setSelectedItem(pairedData.getName());
            } else {
                combo.setSelectedItem(currentName);
            }
        }
    }
}
