/*
 * Listens to data catalog paired-data events and, for diameter-percent tables only, has the panel
 * rebuild its table choices. On removal the old table name is passed to the panel with the no-name
 * label as its replacement; on rename it is passed with the new name. Other paired-data types are
 * ignored.
 */
package hms.gui.sediment;

import hms.Messages;
import hms.model.data.DataCatalog;
import hms.model.data.PairedData;
import hms.model.data.PairedDataEditor;
import hms.model.data.PairedDataType;

/* Keeps the panel's diameter-percent table choices in step with the data catalog. */
class DiameterTableListener2 extends PairedDataEditor {
    protected SedimentReachPanel panel;

    final SedimentReachPanel owner;

    public DiameterTableListener2(SedimentReachPanel owner, SedimentReachPanel panel, DataCatalog dataCatalog) {
        super(dataCatalog);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void dispose() {
        super.dispose();
        // After this, events hit a null panel, and the resulting NullPointerException is caught
        // and dropped, so a disposed listener has no effect.
        this.panel = null;
    }

    @Override
    public void pairedDataAdded(PairedData pairedData) {
        try {
            if (pairedData.getDataType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                this.panel.refreshDiameterTables();
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void pairedDataRemoved(PairedData pairedData) {
        try {
            if (pairedData.getDataType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                this.panel.refreshDiameterTables();
                this.panel.replaceDiameterTable(pairedData.getName(), Messages.getString("Global_SedimentNONEReach_TableNoName"));
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void pairedDataRenamed(String str, PairedData pairedData) {
        try {
            if (pairedData.getDataType().equals(PairedDataType.DIAMETER_PERCENT_TABLE)) {
                this.panel.refreshDiameterTables();
                // str is passed as the name to replace, and the PairedData's current name as its
                // replacement.
                this.panel.replaceDiameterTable(str, pairedData.getName());
            }
        } catch (NullPointerException e) {
        }
    }
}
