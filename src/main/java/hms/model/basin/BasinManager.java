package hms.model.basin;

import java.util.ArrayList;
import java.util.List;

/**
 * The results routed to a computation point element: the compute events of the element and of
 * the elements upstream of it, filed in five result categories (numbered 1 to 5), with the
 * observers that follow them. A computation point creates one when it is enabled, takes over the
 * events of its elements from the next computation point downstream, and hands them back there
 * when it is disabled.
 */
public class BasinManager
{
	private static final int CATEGORIES = 5;

	private BasinElement4 owner;
	private final List<List<ComputeEvent>> categories = new ArrayList<>( CATEGORIES );
	private final List<BasinObserver> observers = new ArrayList<>();
	private int unitSystem = -1;

	public BasinManager( BasinElement4 owner )
	{
		this.owner = owner;
		for ( int i = 0; i < CATEGORIES; i++ )
			categories.add( new ArrayList<>() );
	}

	/** A copy of the source's events for the element's copy; a null source gives empty lists. */
	public BasinManager( BasinManager source, BasinElement4 owner )
	{
		this( owner );
		if ( source != null )
		{
			for ( int i = 1; i <= CATEGORIES; i++ )
				categories.get( i - 1 ).addAll( source.listAt( i ) );
			unitSystem = source.unitSystem;
		}
	}

	/** The events of one category (1 to 5); the list itself, so callers copy it to change it. */
	public List<ComputeEvent> listAt( int category )
	{
		return categories.get( category - 1 );
	}

	/**
	 * Files the event in the category once. With notify, the observers hear that the event's
	 * computation ended, with the category's new count.
	 */
	public void add( ComputeEvent event, boolean notify, int category )
	{
		List<ComputeEvent> list = listAt( category );
		if ( list.contains( event ) )
			return;
		list.add( event );
		if ( notify )
		{
			for ( BasinObserver observer : new ArrayList<>( observers ) )
				observer.onComputeEnd( event, list.size() );
		}
	}

	/** Takes the event out of the category. With notify, the observers hear that it was skipped. */
	public void remove( ComputeEvent event, boolean notify, int category )
	{
		List<ComputeEvent> list = listAt( category );
		if ( list.remove( event ) && notify )
		{
			for ( BasinObserver observer : new ArrayList<>( observers ) )
				observer.onComputeSkip( event, list.size() );
		}
	}

	public void addObserver( BasinObserver observer )
	{
		if ( !observers.contains( observer ) )
			observers.add( observer );
	}

	public void removeObserver( BasinObserver observer )
	{
		observers.remove( observer );
	}

	/** The network of the computation point. */
	public Basin getBasin()
	{
		return owner.getNetwork();
	}

	/** An element of the computation point's network by name. */
	public BasinElement4 getElement( String name )
	{
		return owner.getNetwork().getElement( name );
	}

	public void setUnitSystem( int unitSystem )
	{
		this.unitSystem = unitSystem;
	}

	public int getUnitSystem()
	{
		return unitSystem;
	}

	/** Drops the events and the observers. */
	public void dispose()
	{
		for ( List<ComputeEvent> list : categories )
			list.clear();
		observers.clear();
		owner = null;
	}
}
