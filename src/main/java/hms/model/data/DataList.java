package hms.model.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The gages and tables an element uses, as its collectData adds them: one DataItem per name and
 * kind. BasinElement4.latestDataTime walks it for the newest time stamp of the element's data.
 */
public class DataList implements Iterable< DataItem >
{
	private final List< DataItem > items = new ArrayList<>();

	/** Adds an item once; the same item again or null changes nothing. */
	public synchronized void add( DataItem item )
	{
		if ( item != null  &&  !items.contains( item ) )
		{
			items.add( item );
		}
	}

	public synchronized int size()
	{
		return items.size();
	}

	/** Iterates a snapshot, so items may be added while it is walked. */
	@Override
	public synchronized Iterator< DataItem > iterator()
	{
		return new ArrayList<>( items ).iterator();
	}
}
