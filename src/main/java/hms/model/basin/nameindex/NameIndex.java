package hms.model.basin.nameindex;

import hms.model.data.DataComparators;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * An index of a basin's element names: for each element, the names of the elements whose flow
 * enters it. Names match under the shared name comparator. The basin makes a new index on each
 * request (Basin.getNameIndex); release drops what it holds.
 */
public class NameIndex
{
	private final Map< String, List< String > > upstream = new TreeMap<>( DataComparators.getNameComparator() );

	/** Indexes the names of the elements whose flow enters the named element. */
	public void add( String name, List< String > upstreamNames )
	{
		upstream.put( name, new ArrayList<>( upstreamNames ) );
	}

	/**
	 * The names upstream of the named element, one list per level: the elements that flow into
	 * it, then those that flow into them, and so on. Each name appears once; an unknown name has
	 * none.
	 */
	public List< List< String > > lookupNames( String name )
	{
		List< List< String > > levels = new ArrayList<>();
		List< String > seen = new ArrayList<>();
		seen.add( name );
		List< String > level = next( List.of( name ), seen );
		while ( !level.isEmpty() )
		{
			levels.add( level );
			level = next( level, seen );
		}
		return levels;
	}

	private List< String > next( List< String > names, List< String > seen )
	{
		List< String > level = new ArrayList<>();
		for ( String name : names )
		{
			for ( String up : upstream.getOrDefault( name, List.of() ) )
			{
				if ( seen.stream().noneMatch( s -> DataComparators.getNameComparator().equals( s, up ) ) )
				{
					seen.add( up );
					level.add( up );
				}
			}
		}
		return level;
	}

	/** The names of all levels in one list, nearest level first. */
	public static List< String > flatten( List< List< String > > levels )
	{
		List< String > names = new ArrayList<>();
		for ( List< String > level : levels )
		{
			names.addAll( level );
		}
		return names;
	}

	/** Drops the indexed names. */
	public void release()
	{
		upstream.clear();
	}
}
