package hms.model.basin.surface;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.basin.Basin;
import hms.model.basin.BasinLink;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The simple surface of a subbasin as its surface tab edits it, over the parameters of the
 * subbasin's surface component: the initial storage, given as a percent of the capacity or as a
 * depth, and the storage capacity. Setting the percent makes the initial method PERCENT, setting
 * the depth makes it DEPTH. A change marks the basin modified and is told to the
 * MethodModelListeners. The surface's infiltration limit (getInfiltrationLimit) follows its
 * infiltration method (setMethod).
 */
public class SurfaceMethodModel implements LimiterOwner
{
	private final SurfaceParameters parameters;
	private final BasinLink element;
	final List<ModelListeners> listeners = new ArrayList<>();

	public SurfaceMethodModel( SurfaceParameters parameters, BasinLink element )
	{
		this.parameters = parameters;
		this.element = element;
	}

	private static String name( SurfaceStorageParameter parameter )
	{
		return parameter.getInternalName();
	}

	/** DEPTH when the initial storage is given as a depth, PERCENT otherwise. */
	public SurfaceInitialMethod getInitialMethod()
	{
		String depth = parameters.getText( name( SurfaceStorageParameter.INITIAL_STORAGE_DEPTH ) );
		return depth != null && !depth.isEmpty() ? SurfaceInitialMethod.DEPTH : SurfaceInitialMethod.PERCENT;
	}

	private ParamRange range( SurfaceStorageParameter parameter )
	{
		ParamRange range = parameter == SurfaceStorageParameter.INITIAL_STORAGE_PERCENT
			? new ParamRange( 0.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "%", "%" )
			: new ParamRange( 0.0, Double.MAX_VALUE, 2, Dimension2.LENGTH_SHORT, "MM", "IN" );
		if ( element != null && parameter != SurfaceStorageParameter.INITIAL_STORAGE_PERCENT )
			range.setUnitSystem( element.getUnitSystem() );
		String text = parameters.getText( name( parameter ) );
		if ( text != null )
			range.parse( text );
		return range;
	}

	/** The initial storage, percent of the capacity. */
	public ParamRange getSurface()
	{
		return range( SurfaceStorageParameter.INITIAL_STORAGE_PERCENT );
	}

	/** The initial storage depth. */
	public ParamRange getDepth()
	{
		return range( SurfaceStorageParameter.INITIAL_STORAGE_DEPTH );
	}

	/** The storage capacity (maximum storage depth). */
	public ParamRange getMaxSurface()
	{
		return range( SurfaceStorageParameter.STORAGE_CAPACITY );
	}

	/** Sets the initial storage percent from its text; the initial storage is then given as a percent. */
	public int setSurface( String text )
	{
		int status = set( SurfaceStorageParameter.INITIAL_STORAGE_PERCENT, text, l -> l.onSurfaceChanged( getSurface() ) );
		if ( status != -1 )
			clearDepth();
		return status;
	}

	/** Sets the initial storage depth from its text; the initial storage is then given as a depth. */
	public int setDepth( String text )
	{
		SurfaceInitialMethod before = getInitialMethod();
		int status = set( SurfaceStorageParameter.INITIAL_STORAGE_DEPTH, text, l -> l.onDepthChanged( getDepth() ) );
		SurfaceInitialMethod after = getInitialMethod();
		if ( after != before )
			changed( l -> l.onMethodChanged( after ) );
		return status;
	}

	public int setMaxSurface( String text )
	{
		return set( SurfaceStorageParameter.STORAGE_CAPACITY, text, l -> l.onMaxSurfaceChanged( getMaxSurface() ) );
	}

	/** A percent was given: the depth no longer gives the initial storage. */
	private void clearDepth()
	{
		if ( getInitialMethod() == SurfaceInitialMethod.DEPTH )
		{
			parameters.setText( name( SurfaceStorageParameter.INITIAL_STORAGE_DEPTH ), "" );
			changed( l -> l.onMethodChanged( SurfaceInitialMethod.PERCENT ) );
		}
	}

	/**
	 * Sets the parameter from its text: -1 (nothing changes) when the text is no number, else the
	 * range check; a changed value is told to the listeners.
	 */
	private int set( SurfaceStorageParameter parameter, String text, Consumer<MethodModelListener> callback )
	{
		ParamRange range = range( parameter );
		String before = range.toString();
		int status = range.parse( text );
		if ( status == -1 )
			return status;
		parameters.setText( name( parameter ), text );
		if ( !before.equals( range.toString() ) )
			changed( callback );
		return status;
	}

	@Override
	public BasinLink getElement()
	{
		return element;
	}

	/** The limit on the surface's infiltration rate, for its infiltration method; null for none. */
	public InfiltrationLimit getInfiltrationLimit()
	{
		return parameters.getInfiltrationLimit( this );
	}

	/** Sets the infiltration limit method; a change makes its limit and is told to the listeners. */
	public void setMethod( BoundaryType type )
	{
		if ( type == BoundaryType.fromName( parameters.getInfiltrationMethod() ) )
			return;
		parameters.setInfiltrationMethod( type.getName() );
		changed( l -> l.onMethodChanged() );
	}

	/** Marks the basin modified and tells the listeners. */
	private void changed( Consumer<MethodModelListener> callback )
	{
		Basin basin = element == null ? null : element.getBasin();
		if ( basin != null )
			basin.setModified( true );
		List<ModelListeners> copy;
		synchronized ( listeners )
		{
			copy = new ArrayList<>( listeners );
		}
		for ( ModelListeners l : copy )
		{
			if ( l instanceof MethodModelListener m )
				callback.accept( m );
		}
	}
}
