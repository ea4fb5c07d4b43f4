/*
 * Watches grid data on behalf of its hypothetical storm. Any rename, change event, unit change or
 * file source change on the grid marks the storm as changed, and the new name, units or source is
 * discarded.
 */
package hms.model.met.frequency;

import hms.model.data.event.ChangeNotifier;
import hms.model.data.grid.GridData2;
import hms.model.data.grid.GridDataAdapter;
import hms.model.data.event.ChangeNotifier;

import javax.measure.Unit;

class WatcherGridListener extends GridDataAdapter
{
	final HypotheticalStorm owner;
	
	WatcherGridListener(HypotheticalStorm owner,GridData2 source)
	{
		super(source);
		this.owner = owner;
	}
	@Override
	public void onNameChanged(String newName)
	{
	    owner.markChanged();
	}
    @Override
    public void onDataSourceChanged(ChangeNotifier source)
    {
        owner.markChanged();
    }
    @Override
    public void onUnitsChanged(Unit<?> newUnits)
    {
        owner.markChanged();
    }
    @Override
    public void onSourceChanged(ChangeNotifier newSource)
    {
        owner.markChanged();
    }
}
