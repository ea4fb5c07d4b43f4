package hms.model.basin.surface;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.basin.Basin;
import hms.model.basin.BasinLink;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * The surface of a subbasin given uniformly over its grid cells, as its surface tab edits it: the
 * initial storage (percent of the maximum) and the name of the storage capacity grid that gives
 * the maximum storage of each cell. A setter that changes a setting marks the basin modified and
 * tells the UniformModelListeners.
 */
public class UniformModel implements LimiterOwner
{
	private final BasinLink element;
	final List<ModelListeners> listeners = new ArrayList<>();
	private final ParamRange surface = new ParamRange( 0.0, 100.0, 2, Dimension2.NON_DIMENSIONAL, "%", "%" );
	private String maxSurface = "";

	/** The surface parameters that keep its infiltration method; null when it has none. */
	private final SurfaceParameters parameters;

	public UniformModel( BasinLink element )
	{
		this( element, null );
	}

	/** With surface parameters, the initial storage and the grid are read from and kept in them. */
	public UniformModel( BasinLink element, SurfaceParameters parameters )
	{
		this.element = element;
		this.parameters = parameters;
		if ( parameters != null )
		{
			String text = parameters.getText( PERCENT );
			if ( text != null && !text.isEmpty() )
				surface.parse( text );
			maxSurface = parameters.getCapacityGrid();
		}
	}

	private static final String PERCENT = SurfaceStorageParameter.INITIAL_STORAGE_PERCENT.getInternalName();

	/** The limit on the surface's infiltration rate, for its infiltration method; null for none. */
	public InfiltrationLimit getInfiltrationLimit()
	{
		return parameters == null ? null : parameters.getInfiltrationLimit( this );
	}

	/** Sets the infiltration limit method; a change makes its limit and is told to the listeners. */
	public void setMethod( BoundaryType type )
	{
		if ( parameters == null || type == BoundaryType.fromName( parameters.getInfiltrationMethod() ) )
			return;
		parameters.setInfiltrationMethod( type.getName() );
		changed( l -> l.onMethodChanged() );
	}

	@Override
	public BasinLink getElement()
	{
		return element;
	}

	/** The initial storage, percent of the maximum. */
	public ParamRange getSurface()
	{
		return surface;
	}

	/** Sets the initial storage from its text; -1 (and no change) when the text is no number. */
	public int setSurface( String text )
	{
		String before = surface.toString();
		int status = surface.parse( text );
		if ( status != -1 && parameters != null )
			parameters.setText( PERCENT, text );
		if ( status != -1 && !before.equals( surface.toString() ) )
			changed( l -> l.onSurfaceChanged( surface ) );
		return status;
	}

	/** The name of the storage capacity grid; empty when none is chosen. */
	public String getMaxSurface()
	{
		return maxSurface;
	}

	public void setMaxSurface( String grid )
	{
		String name = grid == null ? "" : grid;
		if ( Objects.equals( name, maxSurface ) )
			return;
		maxSurface = name;
		if ( parameters != null )
			parameters.setCapacityGrid( name );
		changed( l -> l.onMaxSurfaceChanged( name ) );
	}

	/** Marks the basin modified and tells the listeners. */
	private void changed( Consumer<UniformModelListener> callback )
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
			if ( l instanceof UniformModelListener u )
				callback.accept( u );
		}
	}
}
