package hms.model.met.temperature;

import hms.model.data.GridRecord;
import hms.model.data.ParameterTableAdapter;
import hms.model.data.event.ChangeNotifier;

/**
 * Watches one of the MetSim temperature method's grid records (its minimum or maximum
 * temperature grid): every change of the record makes the method drop the values it read from it
 * (handleDataChanged). The method detaches it before it watches another record.
 */
class DataSourceImpl extends ParameterTableAdapter {

    private MetMethod owner;

    DataSourceImpl(MetMethod owner, GridRecord record) {
        super(record);
        this.owner = owner;
    }

    @Override
    public void detach() {
        super.detach();
        owner = null;
    }

    private void changed() {
        if (owner != null) {
            owner.handleDataChanged();
        }
    }

    @Override
    public void onEntryAdded(String name) {
        changed();
    }

    @Override
    public void onEntryRemoved(String name) {
        changed();
    }

    @Override
    public void onEntryUpdated(String name, String value) {
        changed();
    }

    @Override
    public void onNameChanged(String newName) {
        changed();
    }

    @Override
    public void onDataSourceChanged(ChangeNotifier notifier) {
        changed();
    }

    @Override
    public void onChanged() {
        changed();
    }
}
