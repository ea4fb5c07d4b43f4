/*
 * Relays grid-data notifications to a UnitMappingPanel. Unit changes reload both the unit combo
 * and the scale field, because both come from the stored unit. Source changes reload the mapping
 * combo and fire a "MappingTab" event carrying the grid data.
 */
package hms.gui.grid.editor;

import hms.model.data.grid.GridData2;
import hms.model.data.grid.GridDataAdapter;
import hms.model.data.event.ChangeNotifier;

import javax.measure.Unit;

class UnitBinding extends GridDataAdapter {

    final UnitMappingPanel owner;

    UnitBinding(UnitMappingPanel owner, GridData2 subject) {
        super(subject);
        this.owner = owner;
    }

    @Override
    public void onUnitsChanged(Unit<?> value) {
        owner.refreshUnits();
        owner.refreshScale();
    }

    @Override
    public void onSourceChanged(ChangeNotifier value) {
        owner.refreshMapping();
        owner.fireMappingTab(owner.gridData);
    }
}
