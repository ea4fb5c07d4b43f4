/*
 * Watches a grid item and reloads the owning panel's description field whenever the item reports a
 * name change.
 */
package hms.gui.grid.editor;

import hms.model.data.DataSourceSubject;
import hms.model.data.grid.DataItemAdapter;

class DescriptionBinding extends DataItemAdapter {

    final GridPropertiesPanel owner;

    DescriptionBinding(GridPropertiesPanel owner, DataSourceSubject subject) {
        super(subject);
        this.owner = owner;
    }

    @Override
    public void onNameChanged(String value) {
        owner.refreshDescription();
    }
}
