package hms.model.basin.breakpoint;

import hms.model.data.Collation;

import java.util.ArrayList;
import java.util.List;

/**
 * The break points of one basin model, in the order they were added; names are compared with
 * the program's name collator, as element names are.
 */
public class BreakPointStore
{
	private final List<BreakPoint> points = new ArrayList<>();

	/** Adds a break point at (x, y); a name the basin already has for a break point is refused. */
	public synchronized BreakPoint add( String name, String description, double x, double y )
	{
		if ( getElement( name ) != null )
			return null;
		BreakPoint point = new BreakPoint( name, description, x, y );
		points.add( point );
		return point;
	}

	/** The break point of that name; null if none. */
	public synchronized BreakPoint getElement( String name )
	{
		for ( BreakPoint point : points )
		{
			if ( Collation.getNameCollator().equals( point.getName(), name ) )
				return point;
		}
		return null;
	}

	public synchronized List<BreakPoint> getElements()
	{
		return new ArrayList<>( points );
	}

	/**
	 * Renames a break point; the name it has afterwards: the old name when there is no such
	 * break point or another one already has the new name.
	 */
	public synchronized String renameElement( String oldName, String newName )
	{
		BreakPoint point = getElement( oldName );
		if ( point == null )
			return oldName;
		BreakPoint other = getElement( newName );
		if ( other != null && other != point )
			return oldName;
		point.setName( newName );
		return newName;
	}

	/** Renames a break point (the descriptor set's form of renameElement). */
	public String rename( String oldName, String newName )
	{
		return renameElement( oldName, newName );
	}

	/** The break point of that name as an element descriptor; null if none. */
	public BreakPoint getDescriptor( String name )
	{
		return getElement( name );
	}

	/** Removes the break point of that name, if there is one. */
	public synchronized void deleteBreakPoint( String name )
	{
		BreakPoint point = getElement( name );
		if ( point != null )
			points.remove( point );
	}
}
