/*
 * Watches a GridRecord on behalf of its hypothetical storm. Every reported event, whether a
 * rename, an entry added, removed or updated, or a generic change, becomes a call to the storm's
 * markChanged. The event details are dropped, so the storm learns only that something changed, not
 * what.
 */
package hms.model.met.frequency;

import hms.model.data.GridRecord;
import hms.model.data.ParameterTableAdapter;
import hms.model.data.event.ChangeNotifier;

class WatcherDataListener extends ParameterTableAdapter
{
	final HypotheticalStorm owner;
	
	WatcherDataListener(HypotheticalStorm owner,GridRecord source)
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
    public void onEntryAdded(String entryName)
    {
        owner.markChanged();
    }


    @Override
    public void onEntryRemoved(String entryName)
    {
        owner.markChanged();
    }


    @Override
    public void onEntryUpdated(String entryName,String newValue)
    {
        owner.markChanged();
    }
    @Override
    public void onDataSourceChanged(ChangeNotifier source)
    {
        owner.markChanged();
    }
    @Override
    public void onChanged()
    {
        owner.markChanged();
    }
}
