package hms.model.basin;

import java.util.Comparator;

/**
 * Sorts an element's input links by the cumulative drainage area of the element each link comes
 * from, largest first, as AreaComparator sorts the elements themselves.
 */
public class LinkAreaComparator implements Comparator
{
	private final AreaComparator areas = new AreaComparator();

	@Override
	public int compare( Object o1, Object o2 )
	{
		return areas.compareElements( ( (ConnectionLink)o1 ).getFrom().getCell(), ( (ConnectionLink)o2 ).getFrom().getCell() );
	}
}
