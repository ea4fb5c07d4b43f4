/*
 * A ModelListener registered on a DataCatalog that receives paired data additions, removals and
 * replacements keyed by the old path; dispose defers to ModelListener.
 */
package hms.model.data;

import hms.model.ModelComponent;
import hms.model.ModelListener;
import hms.model.data.paired.PairedDataManager;

public class PairedDataEditor extends ModelListener {
    public PairedDataEditor(DataCatalog catalog) {
        super(catalog);
    }

    public PairedDataEditor(PairedDataManager manager) {
        super(manager);
    }

    /** A listener on another store (the grid store's listeners are paired-data editors too). */
    protected PairedDataEditor(ModelComponent component) {
        super(component);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    public void addPairedData(PairedData pData) {
    }

    public void removePairedData(PairedData pData) {
    }

    public void replacePairedData(String oldPath, PairedData newData) {
    }

    // A PairedDataManager tells its listeners through dataAdded, dataRemoved and dataRenamed.
    // Each passes the change on to the hooks below, under all the names the listeners override;
    // a listener overrides the set it uses and the others do nothing.

    public void dataAdded(PairedData data) {
        addPairedData(data);
        itemAdded(data);
        pairedDataAdded(data);
        dataAdded((PairedDataEvent) data);
        onTableAdded(data);
        onAdd(data);
        onAdded(data);
        onDataAdded(data);
        onItemAdded(data);
    }

    public void dataRemoved(PairedData data) {
        removePairedData(data);
        itemRemoved(data);
        pairedDataRemoved(data);
        clearOnRemove(data);
        dataRemoved((PairedDataEvent) data);
        onTableRemoved(data);
        onTableChanged(data);
        onRemove(data);
        onRemoved(data);
        onDataChanged(data);
        onDataRemoved(data);
        onItemRemoved(data);
    }

    public void dataRenamed(String oldName, PairedData data) {
        replacePairedData(oldName, data);
        itemRenamed(oldName, data);
        pairedDataRenamed(oldName, data);
        updateOnChange(oldName, data);
        dataRenamed(oldName, (PairedDataEvent) data);
        dataChanged(oldName, data);
        onTableRenamed(oldName, data);
        onChange(oldName, data);
        onRenamed(oldName, data);
        onDataRenamed(oldName, data);
        onItemChanged(oldName, data);
    }

    public void itemAdded(PairedData data) {
    }

    public void itemRemoved(PairedData data) {
    }

    public void itemRenamed(String oldName, PairedData data) {
    }

    public void pairedDataAdded(PairedData data) {
    }

    public void pairedDataRemoved(PairedData data) {
    }

    public void pairedDataRenamed(String oldName, PairedData data) {
    }

    public void clearOnRemove(PairedData data) {
    }

    public void updateOnChange(String oldName, PairedData data) {
    }

    public void dataAdded(PairedDataEvent event) {
    }

    public void dataRemoved(PairedDataEvent event) {
    }

    public void dataRenamed(String oldName, PairedDataEvent event) {
    }

    public void dataChanged(String oldName, PairedDataEvent event) {
    }

    public void onTableAdded(PairedDataEvent event) {
    }

    public void onTableRemoved(PairedDataEvent event) {
    }

    public void onTableChanged(PairedDataEvent event) {
    }

    public void onTableRenamed(String oldName, PairedDataEvent event) {
    }

    public void onAdd(PairedDataEvent event) {
    }

    public void onRemove(PairedDataEvent event) {
    }

    public void onChange(String oldName, PairedDataEvent event) {
    }

    public void onAdded(PairedDataEvent event) {
    }

    public void onRemoved(PairedDataEvent event) {
    }

    public void onRenamed(String oldName, PairedDataEvent event) {
    }

    public void onDataAdded(PairedDataEvent event) {
    }

    public void onDataChanged(PairedDataEvent event) {
    }

    public void onDataRemoved(PairedDataEvent event) {
    }

    public void onDataRenamed(String oldName, PairedDataEvent event) {
    }

    public void onItemAdded(PairedDataEvent event) {
    }

    public void onItemRemoved(PairedDataEvent event) {
    }

    public void onItemChanged(String oldName, PairedDataEvent event) {
    }

    /** Stops listening; reset and onReset are the names some listeners use for it. */
    public void reset() {
        detach();
    }

    public void onReset() {
        detach();
    }

}
