/*
 * Keeps a SedimentController's diameter combo and reach table names in step with diameter percent
 * tables in a DataCatalog. The catalog's add, remove and replace events arrive through the three
 * overrides. Each override skips every other paired data type and refreshes the combo before it
 * changes names in the table. A NullPointerException from a null argument, or from a cleared panel
 * after dispose, is swallowed.
 */
package hms.gui.sediment;

import hms.Messages;
import hms.model.data.DataCatalog;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.PairedDataType;

/**
 * A class to keep the panel up to date when their are changes in the
 * diameter table
 */
class DiameterTableAdapter extends PairedDataEditor {
    final SedimentController owner;
    /**
     * referencew to thte panel to update
     */
    protected SedimentController panel;

    /**
     * constructor for adapter
     */
    public DiameterTableAdapter(SedimentController parent, SedimentController sentPanel, DataCatalog atm) {
        // The catalog goes to PairedDataEditor; owner is kept but the callbacks use only panel.
        super(atm);
        this.owner = parent;
        panel = sentPanel;
    }

    /**
     * cleanup references
     */
    @Override
    public void dispose() {
        super.dispose();
        // Only panel is cleared, so later events fall into the catch instead of updating a
        // disposed view.
        panel = null;
    }

    /**
     * Whenever a paired data is added to the catalog, refresh the diameter combo
     */
    @Override
    public void addPairedData(PairedData pd) {
        try {
            // Adding a table only refreshes the combo; no table name needs to change.
            if (pd.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                panel.refreshDiameterCombo();
            }
        } catch (NullPointerException e) {
        }//sync error, ignore
    }

    /**
     * Whenever a paired data is removed from the catalog, refresh the diameter combo
     * and replace the paired data name in the table view for the deleted data with no name
     */
    @Override
    public void removePairedData(PairedData pd) {
        try {
            // On removal, the combo is refreshed first, then rows naming the deleted table's full
            // name show the linear reservoir no-name text.
            if (pd.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                //1st refresh the combo
                panel.refreshDiameterCombo();
                //now replace name
                panel.replaceDiameterName(pd.getFullName(), Messages.getString("Global_SedimentLinResReach_TableNoName"));
            }
        } catch (NullPointerException e) {
        }//sync error, ignore
    }

    /**
     * Whenever a paired data is replaced in the catalog, update the diameter combo,
     * and change the reach grid to reflect the new diameter name
     */
    @Override
    public void replacePairedData(String oldName, PairedData pd) {
        try {
            if (pd.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                // On replace, entries under oldName take the replacement's full name, so a rename
                // carries through to the table.
                panel.refreshDiameterCombo();
                //now replace name on grid
                panel.replaceDiameterName(oldName, pd.getFullName());
            }
        } catch (NullPointerException e) {
        }//sync error, ignore
    }
}
