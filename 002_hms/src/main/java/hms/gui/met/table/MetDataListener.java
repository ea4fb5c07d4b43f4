package hms.gui.met.table;

import hms.model.data.PairedDataEvent;
import hms.model.data.PairedDataEditor;
import hms.model.data.paired.PairedDataManager;

/**
 * Listener that refreshes the owning table whenever paired data is added,
 * removed or changed.
 */
class MetDataListener extends PairedDataEditor {

    /**
     * The table that is refreshed on every paired-data event.
     */
    final BaseMetTable owner;

    /**
     * Default constructor.
     *
     * @param owner the BaseMetTable instance that owns this class.
     * @param pdm   the paired data manager to observe.
     */
    MetDataListener(BaseMetTable owner, PairedDataManager pdm) {
        super(pdm);
        this.owner = owner;
    }

    /**
     * Add, remove and change events all cause the same full refresh of the owner, whatever the
     * event holds.
     */
    @Override
    public void onAdd(PairedDataEvent event) {
        owner.refresh(true);
    }

    @Override
    public void onRemove(PairedDataEvent event) {
        owner.refresh(true);
    }

    @Override
    public void onChange(String field, PairedDataEvent event) {
        owner.refresh(true);
    }

}
