/*
 * Binds to one temperature grid record and invalidates the owning radiation method on any added,
 * removed or updated entry, rename or change event. setGridName and dispose create and detach
 * instances.
 */
package hms.model.met.radiation.bristowcampbell;

import hms.model.data.GridRecord;
import hms.model.data.ParameterTableAdapter;
import hms.model.data.event.ChangeNotifier;

/**
 * Invalidates the owning radiation method whenever the temperature grid record changes.
 */
class GridDataListener extends ParameterTableAdapter {

    public GridDataListener(final BristowCampbellRadiation improvedHyetograph,
        final GridRecord rec) {
        super(rec);
        this.owner = improvedHyetograph;
    }

    /**
     * Cleared by detach, so a detached listener no longer holds the radiation method.
     */
    private BristowCampbellRadiation owner;

    @Override
    public void detach() {
        super.detach();
        this.owner = null;
    }

    @Override
    public void onEntryAdded(String name) {
        this.owner.invalidate();
    }

    @Override
    public void onEntryRemoved(String name) {
        this.owner.invalidate();
    }

    @Override
    public void onEntryUpdated(String name, String value) {
        this.owner.invalidate();
    }

    @Override
    public void onNameChanged(String newName) {
        this.owner.invalidate();
    }

    @Override
    public void onDataSourceChanged(ChangeNotifier notifier) {
        this.owner.invalidate();
    }

    @Override
    public void onChanged() {
        this.owner.invalidate();
    }
}
