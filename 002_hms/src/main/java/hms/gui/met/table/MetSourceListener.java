package hms.gui.met.table;

import hms.model.DataRegistry;
import hms.model.data.DataEntry;
import hms.model.data.EntryListener;

/**
 * Listener that refreshes the owning table whenever an entry of the
 * registry is added, removed or changed.
 */
class MetSourceListener extends EntryListener {

    /**
     * The table that is refreshed on every registry event.
     */
    final BaseMetTable owner;

    /**
     * Default constructor.
     *
     * @param owner    the BaseMetTable instance that owns this class.
     * @param registry the registry to observe.
     */
    MetSourceListener(BaseMetTable owner, DataRegistry registry) {
        super(registry);
        this.owner = owner;
    }

    /**
     * Add, remove and change events in the registry all cause the same full refresh of the owner.
     */
    @Override
    public void onAdd(DataEntry entry) {
        owner.refresh(true);
    }

    @Override
    public void onRemove(DataEntry entry) {
        owner.refresh(true);
    }

    @Override
    public void onChange(String field, DataEntry entry) {
        owner.refresh(true);
    }

}
