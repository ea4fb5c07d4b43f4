package hms.gui.grid.editor;

import hms.model.ModelComponent;
import hms.model.data.DataListenerBase;
import hms.model.data.grid.DataItem;

/**
 * Keeps a grid's property editor in step with the record store: when the edited grid is renamed
 * its name row is refreshed, and when it is replaced (a new entry type turns it into an item of
 * another kind) the editor takes the new item, rebuilds its source and mapping panels and asks
 * its tab to lay them out again. The entry-type box already shows the type the user chose; it is
 * not set again, because setting it would run its choose-a-file action a second time.
 */
class GridSourceBinding extends DataListenerBase {

    final GridPropertiesPanel owner;

    GridSourceBinding(GridPropertiesPanel owner, ModelComponent store) {
        super(store);
        this.owner = owner;
    }

    @Override
    public void onNameChanged(String oldName, DataItem item) {
        if (item == owner.grid) {
            owner.refreshName();
        }
    }

    @Override
    public void onRecordReplaced(DataItem oldItem, DataItem newItem) {
        if (oldItem == owner.grid) {
            owner.grid = newItem;
            owner.refreshName();
            owner.refreshDescription();
            owner.buildSourcePanel();
            owner.buildMappingPanel();
            owner.fireRefresh();
        }
    }
}
