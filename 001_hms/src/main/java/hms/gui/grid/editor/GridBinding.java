/*
 * Reloads both coordinate fields of its GridCoordinatePanel whenever the observed GridRecord
 * reports any change.
 */
package hms.gui.grid.editor;

import hms.model.data.GridRecord;
import hms.model.data.ParameterTableAdapter;

class GridBinding extends ParameterTableAdapter {

    final GridCoordinatePanel owner;

    GridBinding(GridCoordinatePanel owner, GridRecord subject) {
        super(subject);
        this.owner = owner;
    }

    @Override
    public void onChanged() {
        owner.refreshX();
        owner.refreshY();
    }
}
