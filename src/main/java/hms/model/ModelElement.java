package hms.model;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.basin.BasinData;
import hms.model.basin.BasinElement;
import hms.model.basin.ConnectionLink;
import hms.model.data.ValueObserver;
import hms.model.data.ValueSubject;
import hms.model.element.ElementType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The base of the things placed in a basin model (network elements, 2-D connections, land
 * surface points): a name and description, a place on the map (canvas x and y), the unit system of its values, and the listeners registered on it. The
 * listener list is one list under three names (registry, listeners, changeListeners); listeners
 * add themselves and take themselves out, and notifiers copy it under its lock. Any change marks
 * the element changed and stamps its last modified time.
 */
public abstract class ModelElement implements BasinData, ValueSubject
{
	/** The listeners on this element; synchronize on it to copy or walk it. */
	protected final List registry = new Vector();
	private boolean placed = true;
	protected final List listeners = registry;
	protected final List changeListeners = registry;

	/** The unit system of the element's values (1 English, 2 SI, as ParamRange counts them). */
	protected int units = 2;

	private String name;
	private String description = "";
	/** The element's place on the map; reachCoords and location are the same object. */
	protected final ElementModel reachCoords;
	protected final ElementModel location;
	private boolean disposed;
	private boolean changed;
	private boolean readOnly;
	private HecTime lastModifiedTime = new HecTime();

	/** An element of the given sort (the subclass's own numbering) at the point x, y. */
	protected ModelElement( String name, int type, double x, double y, double width, double height )
	{
		this.name = name == null ? "" : name;
		this.reachCoords = new ElementModel( x, y );
		this.location = reachCoords;
		lastModifiedTime.setCurrent();
	}

	/** An element of the project at the point x, y (a land-surface point of a basin). */
	protected ModelElement( String name, Project project, double x, double y, double width, double height )
	{
		this( name, 0, x, y, width, height );
	}

	/** A copy of the source: name, description, place and units; no listeners. */
	protected ModelElement( ModelElement source )
	{
		this.name = source.name;
		this.description = source.description;
		this.reachCoords = new ElementModel( source.reachCoords );
		this.location = reachCoords;
		this.units = source.units;
		this.readOnly = source.readOnly;
		lastModifiedTime.setCurrent();
	}

	/** True when the thread running the compute has been asked to stop. */
	public static boolean isInterrupted()
	{
		return Thread.currentThread().isInterrupted();
	}

	/**
	 * A compute starts a new time step: the element's state of the previous step is cleared so
	 * that it computes the new one. An element with no per-step state (this base) has none to clear;
	 * basin elements (BasinElement2) clear their period state.
	 */
	public void updateBlendingState()
	{
	}

	void addListener( Object listener )
	{
		synchronized ( registry )
		{
			if ( !registry.contains( listener ) )
			{
				registry.add( listener );
			}
		}
	}

	void removeListener( Object listener )
	{
		synchronized ( registry )
		{
			registry.remove( listener );
		}
	}

	public String getName()
	{
		return name;
	}

	public String getElementName()
	{
		return getName();
	}

	/**
	 * Takes a new name; a null, empty or unchanged name is refused. Listeners hear the old and
	 * new name.
	 */
	public void setName( String newName )
	{
		if ( newName == null || newName.isEmpty() || newName.equals( name ) )
		{
			return;
		}
		String oldName = name;
		name = newName;
		componentChanged();
		for ( Object listener : copyListeners() )
		{
			if ( listener instanceof BasinChangeListener )
			{
				((BasinChangeListener)listener).onNameChanged( oldName, newName );
			}
			else if ( listener instanceof ValueObserver observer )
			{
				observer.nameChanged( newName );
			}
		}
	}

	/** The owner renames this element from oldName to newName. */
	public void renameElement( String oldName, String newName )
	{
		if ( oldName != null && oldName.equals( name ) )
		{
			setName( newName );
		}
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription( String description )
	{
		String text = description == null ? "" : description;
		if ( !text.equals( this.description ) )
		{
			this.description = text;
			componentChanged();
			for ( Object listener : copyListeners() )
			{
				if ( listener instanceof ValueObserver observer )
				{
					observer.descriptionChanged( text );
				}
			}
		}
	}

	public abstract ElementType getElementType();

	/** The location (B part) of the element's records: its name. */
	public String getLocation()
	{
		return getName();
	}

	/** The name the element's records are stored under (see getLocation). */
	public String getDssName()
	{
		return getLocation();
	}

	/** Where the element sits on the map. */
	public ElementModel getModel()
	{
		return reachCoords;
	}

	/** Where the element sits on the map (see getModel). */
	public ElementModel getPosition()
	{
		return reachCoords;
	}

	public ParamRange getXCoordinate()
	{
		return new ParamRange( reachCoords.getX() );
	}

	public ParamRange getYCoordinate()
	{
		return new ParamRange( reachCoords.getY() );
	}

	/** The element moved: a change to its file. Subclasses move what hangs on it first. */
	public void updatePosition()
	{
		componentChanged();
	}

	public int getUnitSystem()
	{
		return units;
	}

	public void setUnitSystem( int system )
	{
		units = system;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public void setReadOnly( boolean readOnly )
	{
		this.readOnly = readOnly;
		for ( Object listener : copyListeners() )
		{
			if ( listener instanceof ValueObserver observer )
			{
				observer.stateChanged( !readOnly );
			}
		}
	}

	public boolean isDisposed()
	{
		return disposed;
	}

	protected void setDisposed( boolean disposed )
	{
		this.disposed = disposed;
	}

	public boolean isChanged()
	{
		return changed;
	}

	protected void setChanged( boolean value )
	{
		changed = value;
		if ( value )
		{
			lastModifiedTime = new HecTime();
			lastModifiedTime.setCurrent();
		}
	}

	public HecTime getLastModifiedTime()
	{
		return lastModifiedTime;
	}

	/** The element's own data changed. */
	public void componentChanged()
	{
		setChanged( true );
		for ( Object listener : copyListeners() )
		{
			if ( listener instanceof ValueObserver observer )
			{
				observer.changed();
			}
		}
	}

	/** Data the element depends on (gages, tables, grids) changed. */
	public void dependentDataChanged()
	{
		setChanged( true );
	}

	/** 001's name for componentChanged: a component of the element changed. */
	public void elementChanged()
	{
		componentChanged();
	}

	/** 001's name for dependentDataChanged: data the element uses (a table, a gage) changed. */
	public void dataChanged()
	{
		dependentDataChanged();
	}

	/**
	 * The models the element depends on changed (BasinHolder calls it for each model and basin
	 * change): the element takes it as a change of the data it depends on.
	 */
	public void refresh()
	{
		dependentDataChanged();
	}

	/** Whether the element has a place on the map; the basin reader places the others. */
	public boolean isPlaced()
	{
		return placed;
	}

	public void setPlaced( boolean placed )
	{
		this.placed = placed;
	}

	/** The element leaves its owner: nobody is left to tell of its changes. */
	public void clearOwner()
	{
		synchronized ( registry )
		{
			registry.clear();
		}
	}

	/** Lets go of the listeners; subclasses release their own parts first. */
	public void dispose()
	{
		clearOwner();
	}

	/** The element that answers for this one in the network: a network element itself. */
	public BasinElement getOwner()
	{
		return this instanceof BasinElement ? (BasinElement)this : null;
	}

	/**
	 * Takes away the link between this network element and the other one: an input from it is
	 * tried first, then the downstream link to it. An element joined by neither is reported with
	 * error 40007.
	 */
	public int unlink( BasinElement element )
	{
		BasinElement self = (BasinElement)this;
		List inputs = self.getInputs();
		for ( ConnectionLink link : (List< ConnectionLink >)new ArrayList( inputs ) )
		{
			if ( element.equals( link.getFrom() ) )
			{
				link.dispose();
				element.notifyLinkChanged( null );
				notifyListChanged( inputs );
				return 0;
			}
		}
		ConnectionLink downstream = self.getDownstreamLink();
		if ( downstream != null && element.equals( downstream.getTo() ) )
		{
			downstream.dispose();
			element.notifyListChanged( element.getInputs() );
			notifyLinkChanged( null );
			return 0;
		}
		Object[] args = { getName(), element.getName() };
		ErrorProcessor.notifyError( 40007, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST );
		return -1;
	}

	/** The downstream link changed: a change to the element. */
	public void notifyLinkChanged( ConnectionLink link )
	{
		componentChanged();
	}

	/** The input links changed: a change to the element. */
	public void notifyListChanged( List links )
	{
		componentChanged();
	}

	/**
	 * Takes the description and canvas place (a reach's upstream end from From Canvas X and Y)
	 * from the records, marking those it took.
	 */
	public void readCommonProperties( List records )
	{
		for ( Iterator iterator = records.iterator();  iterator.hasNext();  )
		{
			PropertyEntry record = (PropertyEntry)iterator.next();
			if ( record.processed || record.handled )
			{
				continue;
			}
			if ( record.key.equalsIgnoreCase( "Description" ) )
			{
				setDescription( record.value );
			}
			else if ( record.key.equalsIgnoreCase( "CanvasX" ) )
			{
				reachCoords.setPosition( parse( record.value ), reachCoords.getY() );
			}
			else if ( record.key.equalsIgnoreCase( "CanvasY" ) )
			{
				reachCoords.setPosition( reachCoords.getX(), parse( record.value ) );
			}
			else if ( record.key.equalsIgnoreCase( "FromCanvasX" ) )
			{
				reachCoords.setUpstreamPoint( parse( record.value ), reachCoords.getUpstreamY() );
			}
			else if ( record.key.equalsIgnoreCase( "FromCanvasY" ) )
			{
				reachCoords.setUpstreamPoint( reachCoords.getUpstreamX(), parse( record.value ) );
			}
			else
			{
				continue;
			}
			record.processed = true;
			record.handled = true;
		}
	}

	/** Writes the description and canvas place (and a reach's upstream end). */
	public void writeProperties( PrintWriter out )
	{
		if ( !description.isEmpty() )
		{
			out.println( "     Description: " + description );
		}
		out.println( "     Canvas X: " + reachCoords.getX() );
		out.println( "     Canvas Y: " + reachCoords.getY() );
		if ( getElementType() == ElementType.REACH )
		{
			out.println( "     From Canvas X: " + reachCoords.getUpstreamX() );
			out.println( "     From Canvas Y: " + reachCoords.getUpstreamY() );
		}
	}

	/** The common lines of the element's block in its basin file. */
	public void writeData( PrintWriter out )
	{
		writeProperties( out );
	}

	private static double parse( String text )
	{
		ParamRange value = new ParamRange();
		value.setValueText( text );
		return value.doubleValue();
	}

	/** Value observers (an editor tab's) are kept with the element's other listeners. */
	@Override
	public void addObserver( ValueObserver observer )
	{
		addListener( observer );
	}

	@Override
	public void removeObserver( ValueObserver observer )
	{
		removeListener( observer );
	}

	private List copyListeners()
	{
		synchronized ( registry )
		{
			return new ArrayList( registry );
		}
	}
}
