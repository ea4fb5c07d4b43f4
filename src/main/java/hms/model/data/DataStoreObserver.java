package hms.model.data;

import hms.model.data.paired.PairedDataManager;

/**
 * An observer of the project's paired-data store (a {@link DataStoreSubject}): registered with it
 * when made, until dispose, it hears each table added, deleted or renamed. The handlers do
 * nothing here; a subclass overrides those it needs.
 */
public class DataStoreObserver extends PairedDataEditor {

    public DataStoreObserver(DataStoreSubject subject) {
        super((PairedDataManager) subject);
    }

    @Override
    public void addPairedData(PairedData data) {
        if (data instanceof DataTable table) {
            tableAdded(table);
        }
    }

    @Override
    public void removePairedData(PairedData data) {
        if (data instanceof DataTable table) {
            tableDeleted(table);
        }
    }

    @Override
    public void replacePairedData(String oldName, PairedData data) {
        if (data instanceof DataTable table) {
            tableRenamed(oldName, table);
        }
    }

    public void tableAdded(DataTable table) {
    }

    public void tableDeleted(DataTable table) {
    }

    public void tableRenamed(String oldName, DataTable table) {
    }
}
