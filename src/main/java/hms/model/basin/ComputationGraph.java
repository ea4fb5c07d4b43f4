package hms.model.basin;

import hms.model.data.DataComparators;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * One graph of a computation point: the elements whose results are plotted with the point's
 * results. Each change of the series is reported to the owning point through fireGraphChanged.
 * In the basin file a graph is written as a Graph Definition block holding one Element record per
 * series.
 */
public class ComputationGraph
{
	private ComputationPoint owner;
	private final List<String> series = new ArrayList<>();

	public ComputationGraph( ComputationPoint owner )
	{
		this.owner = owner;
	}

	/** Drops the series and the owner; the graph reports nothing afterwards. */
	public void dispose()
	{
		series.clear();
		owner = null;
	}

	/** The names of the elements plotted in this graph, in order. */
	public List<String> getSeries()
	{
		return series;
	}

	/** Adds the element's results to the graph unless they are plotted already. */
	public void addElement( String name )
	{
		if ( indexOf( name ) < 0 )
		{
			series.add( name );
			fireChanged();
		}
	}

	/** Takes the element's results out of the graph. */
	public void removeElement( BasinElement4 element )
	{
		int index = indexOf( element.getName() );
		if ( index >= 0 )
		{
			series.remove( index );
			fireChanged();
		}
	}

	/** Follows an element rename. */
	public void renameElement( String oldName, String newName )
	{
		int index = indexOf( oldName );
		if ( index >= 0 )
		{
			series.set( index, newName );
			fireChanged();
		}
	}

	public void print( PrintWriter pw )
	{
		pw.println( "     Graph Definition: " );
		for ( String name : series )
			pw.println( "     Element: " + name );
		pw.println( "     End Graph Definition: " );
	}

	/** Reads the Element records of one Graph Definition block. */
	public void parseRecords( List<PropertyEntry> records )
	{
		for ( PropertyEntry record : records )
		{
			if ( record.key.equalsIgnoreCase( "Element" ) )
			{
				record.processed = true;
				series.add( record.value );
			}
		}
	}

	private int indexOf( String name )
	{
		for ( int i = 0; i < series.size(); i++ )
		{
			if ( DataComparators.getCollator().compare( series.get( i ), name ) == 0 )
				return i;
		}
		return -1;
	}

	private void fireChanged()
	{
		if ( owner != null )
			owner.fireGraphChanged( this );
	}
}
