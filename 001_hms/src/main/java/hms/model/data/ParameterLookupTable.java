/*
 * Keeps an ordered list of LookupEntry rows plus parameter units for a GridRecord, and uses them
 * to adjust values: findEntryByValue picks the first matching entry, and convertValue applies its
 * factor, increment or replacement. Entries come in through addEntry, either directly or while
 * loadFrom parses properties, and writeTo emits a matching text form. getDistinctValues reads the
 * grid's own cells to list the values the table could key on. Changes to entries and units are
 * pushed to ParameterListeners from a snapshot of the listener list.
 */
package hms.model.data;

import hec.heclib.grid.GridData;
import hec.heclib.grid.GriddedData;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.SortedSet;
import java.util.TreeSet;

public class ParameterLookupTable
{
	private GridRecord model;
	/**
	 * Kept in the order addEntry sets up; validate re-sorts it in place by the entries' natural
	 * order.
	 */
	private List< LookupEntry > entries;
	private String units;
	private List< ParameterListener > listeners;
	
	public ParameterLookupTable( GridRecord v_model )
	{
		this.model = v_model;
		this.entries = new ArrayList< LookupEntry  >();
		this.units = "";
		this.listeners = new ArrayList< ParameterListener >();
	}
	
	public ParameterLookupTable( ParameterLookupTable v_lookup, GridRecord v_parent )
	{
		this.model = v_parent;
		// Builds a new LookupEntry from each source entry, passing this table, and starts with no
		// listeners, so observers of the source are not carried over.
		this.units = v_lookup.getUnits();
		this.listeners = new ArrayList< ParameterListener >();
		this.entries = new ArrayList< LookupEntry  >();
		for( LookupEntry e : v_lookup.getEntries() )
		{
			LookupEntry emp = new LookupEntry( e, this );
			this.entries.add( emp );
		}
	}
	
	public void addListener( ParameterListener v_listener )
	{
		synchronized( this.listeners )
		{
			this.listeners.add( v_listener );
		}
	}
	
	public void removeListener( ParameterListener v_listener )
	{
		synchronized( this.listeners )
		{
			this.listeners.remove( v_listener );
		}
	}
	
	public SortedSet< HecDouble > getDistinctValues()
	{
		GridRecord grid = this.getModel();
		// The comparator decides which values count as duplicates, so repeated cell values
		// collapse into one element and the set stays sorted.
		SortedSet< HecDouble > distinct = new TreeSet< HecDouble >( new HecDoubleComparator() );
		GriddedData gridData = grid.getGriddedDataDefault();
		GridData values = new GridData();
		int[] status = new int[ 1 ];
		HecTime eventTime = new HecTime();
		// The grid time is set to a freshly built HecTime before retrieval; a nonzero status
		// leaves the set empty.
		gridData.setGridTime( eventTime );
		gridData.retrieveGriddedData( true, values, status );
		if( status[ 0 ] == 0 )
		{
			float[] valueGrid = values.getData();
			for( int i = 0; i < valueGrid.length; i++ )
			{
				if( this.isValidValue( valueGrid[ i ] ) )
				{
					distinct.add( new HecDouble( valueGrid[ i ] ) );
				}
			}
		}
		// After trimming, every value gets the largest precision found; for example, 1.5 and 2.25
		// both take the precision of 2.25.
		int precision = 0;
		for( HecDouble value : distinct )
		{
			this.trimTrailingZeros( value );
			precision = Math.max( precision, value.precision() );
		}
		for( HecDouble value : distinct )
		{
			value.setPrecision( precision );
		}
			
		return distinct;
	}
	
	private void trimTrailingZeros( HecDouble v_val )
	{
		// Whole numbers are skipped, so 10.0 is never stripped to 1; only values with a fractional
		// part lose trailing zeros.
		if( v_val.value() % 1.0 != 0.0 )
		{
			StringBuilder buffer = new StringBuilder( v_val.toString() );
			int index = buffer.length() - 1;
			// Removes '0' characters from the end, stops at the first other character and never
			// deletes the first character, so 2.500 becomes 2.5.
			while( index > 0 )
			{
				if( buffer.charAt( index ) == '0' )
				{
					buffer.deleteCharAt( index-- );
				}
				else
				{
					break;
				}
			}
			v_val.set( buffer.toString() );
		}
	}

	protected GridRecord getModel()
	{
		return this.model;
	}
	
	// Cells holding either of these no-data markers are skipped.
	private boolean isValidValue( Float v_val )
	{
		boolean isValid = true;
		
		if( v_val == -3.4028235e+38f )
		{
			isValid = false;
		}
		else if( v_val == -901.0f )
		{
			isValid = false;
		}
		
		return isValid;
	}
	
	
	public LookupEntry findEntry( HecDouble v_value )
	{
		return this.findEntryByValue( v_value.value() );
	}
	
	// Values are compared with a tolerance derived from the entry's precision.
	public LookupEntry findEntryByValue( double v_value )
	{
		LookupEntry newvalue = null;
		
		// Entries are tried in list order and the first match is returned, so the earlier of two
		// overlapping entries wins; null means nothing matched.
		for( LookupEntry e : this.getEntries() )
		{
			if( e.isRange() )
			{
				HecDouble val = e.getLowerBound();
				HecDouble nextval = e.getUpperBound();
				// The tolerance is 10 to the power of minus (precision + 4), with negative
				// precision counted as 0; for precision 2 that is 1e-6.
				if(
						val.lessThanEqual(
								v_value,
								Math.pow(
										10.0,
										- Math.max(
												0,
												val.precision() ) - 4)
								) &&
						v_value < nextval.value()
				  )
				{
					newvalue = e;
					break;
				}
			}
			else
			{
				HecDouble val = e.getMatchValue();
				if(
						val.equal(
								v_value,
								Math.pow(
										10.0,
										- Math.max(
												0,
												val.precision() ) - 4)
								)
				  )
				{
					newvalue = e;
					break;
				}
			}
		}
		
		return newvalue;
	}
	
	public double convertValue( double v_value )
	{
		double newvalue = v_value;
		LookupEntry e = this.findEntryByValue( v_value );
		if( e != null )
		{
			HecDouble factor = e.getAdjustment();
			if( factor.isDefined() )
			{
				switch( e.getAdjustmentType() )
				{
					// For an input of 4 and an adjustment of 1.5, FACTOR gives 6, INCREMENT gives
					// 5.5 and VALUE gives 1.5; any other type leaves 4.
					case FACTOR :
						newvalue *= factor.value();
						break;
					case INCREMENT :
						newvalue += factor.value();
						break;
					case VALUE :
						newvalue = factor.value();
						break;
					default :
						break;
				}
			}
		}
		return newvalue;
	}
	
	public synchronized String getUnits()
	{
		return this.units;
	}
	
	public synchronized void setUnits( String v_units )
	{
		// The comparison ignores case and the stored units are uppercased, so setting cfs after
		// CFS does nothing and sends no notification; a null argument throws.
		if( v_units.equalsIgnoreCase( this.units ) )
		{
			return;
		}
		
		this.units = v_units.toUpperCase();
		this.notifyUnitsChanged( this.units );
	}
	
	public List< LookupEntry > getEntries()
	{
		// Returns the live list itself, so callers that change it bypass ordering and
		// notifications.
		return this.entries;
	}
	
	public void addEntry( LookupEntry v_entry )
	{
		HecDouble match1 = null;
		boolean isrange = v_entry.isRange();
		
		if( isrange )
		{
			match1 = v_entry.getLowerBound();
		}
		else
		{
			match1 = v_entry.getMatchValue();
		}
		
		// An entry without a defined key, meaning the lower bound for a range or the match value
		// otherwise, is dropped silently with no notification.
		if( ! match1.isDefined() )
		{
			return;
		}
		
		boolean didadd = false;
		List< LookupEntry > list = this.getEntries();
		if( ! list.isEmpty() )
		{
			ListIterator< LookupEntry > iter = list.listIterator();
			while( iter.hasNext() )
			{
				LookupEntry old = iter.next();
				// Stepping back before ListIterator.add places the new entry ahead of the first
				// existing entry whose compareOrder against it is positive.
				int order = old.compareOrder( v_entry );
				if( order > 0 )
				{
					iter.previous();
					iter.add( v_entry );
					didadd = true;
					break;
				}
				else if( order == 0 )
				{
					// An entry of equal order is replaced at the same position, and detach is
					// called on the old one.
					iter.remove();
					old.detach();
					iter.add( v_entry );
					didadd = true;
					break;
				}
			}
		}
		else
		{
			didadd = list.add( v_entry );
		}

		if( ! didadd )
		{
			// If no existing entry compares positive or equal, the new entry goes to the end of
			// the list.
			list.add( v_entry );

			didadd = true;
		}
		
		if( didadd == true )
		{
			// The owner is set only after insertion, and listeners get onTableChanged once for
			// each accepted entry.
			v_entry.setTable( this );
			this.notifyChanged();
		}
	}
	
	protected void writeTo( PrintWriter v_writer )
	{
		v_writer.println( "     Parameter Lookup Table: " );
		v_writer.println( "     Parameter Units: " + this.getUnits() );
		List< LookupEntry > entries = this.getEntries();
		for( LookupEntry e : entries )
		{
			e.writeTo( v_writer );
		}
		v_writer.println( "     End Parameter Lookup Table: " );
	}
	
	protected void loadFrom( List< PropertyEntry > v_entries )
	{
		entryloop :
		for( PropertyEntry entry : v_entries )
		{
			// Property entries already marked handled are skipped, whether this loop or other code
			// marked them.
			if( entry.handled )
			{
				continue;
			}
			
			if( entry.key.equalsIgnoreCase( "ParameterUnits" ) )
			{
				this.setUnits( entry.value );
				entry.handled = true;
			}
			else if( entry.key.equalsIgnoreCase( "LookupParameterAdjuster" ) )
			{
				LookupEntry e = new LookupEntry();
				// Each LookupParameterAdjuster starts a new entry that reads from the whole
				// property list, then goes through addEntry for ordering and replacement.
				e.loadFrom( v_entries );
				this.addEntry( e );
				entry.handled = true;
			}
			else if( entry.key.equalsIgnoreCase( "EndParameterLookupTable" ) )
			{
				entry.handled = true;
				// The end marker stops parsing and leaves later properties for other readers;
				// unknown keys stay unhandled.
				break entryloop;
			}
			else
			{
				continue;
			}
		}
	}
	
	/**
	 * Validates the look-up table and reports problems to the message log.
	 * @param v_messageLog the log receiving the messages
	 * @return the number of errors found
	 */
	public int validate( MessageLog v_messageLog )
	{
		int errcount = 0;

		GridRecord parent = this.getModel();
		
		List< LookupEntry > entries = this.getEntries(); 
		if( entries.size() == 0 )
		{
			errcount += 1;
			v_messageLog.addMessage( 
					17750, 
					new Object[] { parent.getGridTypeEnum().getDisplayName(), parent.getName() }, 
					ErrorLevel.ERROR, 
					ErrorDestination.DISPLAYLIST );
		}
		else
		{
			// Sorting reorders the live list in place, so running validation changes the table's
			// order.
			Collections.sort( entries );
			for( LookupEntry e : entries )
			{
				errcount += e.validate( v_messageLog );
			}
			
			int esize = entries.size();
			if( esize > 1 )
			{
				LookupEntry first = entries.get( 0 );
				for( int i = 1; i < esize; ++i )
				{
					LookupEntry second = entries.get( i  );
					
					// Pairs of range entries are checked for an upper bound above the other
					// entry's lower bound; these reports add messages but do not raise errcount.
					if( first.isRange() && second.isRange() )
					{
						HecDouble val1 = first.getUpperBound();
						HecDouble val2 = second.getLowerBound();
						if( val1.greaterThan( val2 ) )
						{
							v_messageLog.addMessage( 
									17752, 
									new Object[] { val1.toString(), val2.toString(), parent.getGridTypeEnum().getDisplayName(), parent.getName() }, 
									ErrorLevel.ERROR, 
									ErrorDestination.DISPLAYLIST );
						}
					}
					first = second;
				}
			}
			if( errcount > 0 )
			{
				v_messageLog.addMessage( 
						17751, 
						new Object[] { Integer.toString( errcount ), parent.getGridTypeEnum().getDisplayName(), parent.getName() }, 
						ErrorLevel.ERROR, 
						ErrorDestination.DISPLAYLIST );
			}
		}
		
		return errcount;
	}
	
	private List< ParameterListener > copyListeners()
	{
		// Copying under the lock lets callbacks run without holding it, so a listener can add or
		// remove listeners during notification without a ConcurrentModificationException.
		List< ParameterListener > theListeners = new ArrayList< ParameterListener >();
		synchronized( this.listeners )
		{
			theListeners.addAll( this.listeners );
		}
		return theListeners;
	}
	
    protected void notifyChanged()
    {
        List< ParameterListener > listeners = this.copyListeners();
        for( ParameterListener listener : listeners )
        {
            listener.onTableChanged();
        }
    }

    /**
     * Notify different units have been selected 
     * 
     * @param v_units the new units
     */
    protected void notifyUnitsChanged( String v_units )
    {
        List< ParameterListener > listeners = this.copyListeners();
        for( ParameterListener listener : listeners )
        {
        	listener.onUnitsChanged( v_units );
        }
    }
}
