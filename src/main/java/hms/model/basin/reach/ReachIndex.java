package hms.model.basin.reach;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stream reaches of a basin's delineation, by name (the subbasin whose stream it is), each with
 * the names of the basin elements placed along it. Taken from the basin (Basin.getReachIndex) and
 * given back with release.
 */
public class ReachIndex
{
	/** A stream reach: its name and the names of the elements on it. */
	public static final class Reach
	{
		private final String name;
		private final List<String> elements;

		Reach( String name, List<String> elements )
		{
			this.name = name;
			this.elements = new ArrayList<>( elements );
		}

		public String getName()
		{
			return name;
		}
	}

	private final Delineation delineation;
	private final Map<String, Reach> reaches = new LinkedHashMap<>();
	private int users;

	ReachIndex( Delineation delineation )
	{
		this.delineation = delineation;
	}

	synchronized void acquire()
	{
		users++;
	}

	/**
	 * Gives the index back. Once no user holds it and no edit of the delineation is open, the
	 * reaches are dropped and read again from the basin's folder on the next use.
	 */
	public void release()
	{
		// the delineation's lock first, as its own methods take it before the index's
		synchronized ( delineation )
		{
			synchronized ( this )
			{
				if ( users > 0 )
					users--;
				if ( users == 0 && !delineation.isEditing() )
					delineation.unload();
			}
		}
	}

	/** The reach of that name or, failing that, the reach the named element lies on; null if none. */
	public synchronized Reach findReach( String name )
	{
		Reach reach = reaches.get( name );
		if ( reach != null )
			return reach;
		for ( Reach r : reaches.values() )
		{
			if ( r.elements.contains( name ) )
				return r;
		}
		return null;
	}

	/** The names of the elements on the reach; empty for no reach. */
	public static List<String> getElements( Reach reach )
	{
		if ( reach == null )
			return new ArrayList<>();
		return new ArrayList<>( reach.elements );
	}

	/** True when a stream of the delineation has no element placed on it yet. */
	public synchronized boolean hasUnidentifiedStreams()
	{
		for ( Reach r : reaches.values() )
		{
			if ( r.elements.isEmpty() )
				return true;
		}
		return false;
	}

	synchronized void put( String name, List<String> elements )
	{
		reaches.put( name, new Reach( name, elements ) );
	}

	synchronized void clear()
	{
		reaches.clear();
	}

	synchronized List<Reach> getReaches()
	{
		return Collections.unmodifiableList( new ArrayList<>( reaches.values() ) );
	}
}
