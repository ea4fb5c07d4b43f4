package hms.model.basin.loss;

import hms.model.basin.Basin;
import hms.model.basin.BasinLink;
import hms.model.basin.ValueSource;
import hms.model.basin.greenampt.LossParameter;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * The gridded Green and Ampt loss of a subbasin as its infiltration tab edits it: the initial
 * method (initial water content or initial moisture deficit) and, for each parameter (initial and
 * saturated content, initial deficit, wetting front suction, hydraulic conductivity, percent
 * impervious area), where its values come from (a state grid, or values specified for the
 * element) and the name of its grid. A setter that changes a setting marks the basin modified and
 * tells the ModelListeners.
 */
public class LossModel
{
	private final BasinLink element;
	private final List<ModelListener> listeners = new ArrayList<>();
	private CanopyInitialState initialMethod = CanopyInitialState.MOISTURE_DEFICIT;
	private final Map<LossParameter, ValueSource> sources = new EnumMap<>( LossParameter.class );
	private final Map<LossParameter, String> grids = new EnumMap<>( LossParameter.class );

	public LossModel( BasinLink element )
	{
		this.element = element;
	}

	/** The subbasin whose loss this is. */
	public BasinLink getElement()
	{
		return element;
	}

	public String getElementName()
	{
		return element == null ? "" : element.getName();
	}

	public CanopyInitialState getInitialMethod()
	{
		return initialMethod;
	}

	public void setInitialMethod( CanopyInitialState method )
	{
		if ( method == null || method == initialMethod )
			return;
		initialMethod = method;
		changed( l -> l.methodChanged( method ) );
	}

	/** Where the parameter's values come from; a state grid until another source is set. */
	public ValueSource getValueSource( LossParameter parameter )
	{
		return sources.getOrDefault( parameter, ValueSource.STATE_GRID );
	}

	public void setValueSource( LossParameter parameter, ValueSource source )
	{
		if ( source == null || source == getValueSource( parameter ) )
			return;
		sources.put( parameter, source );
		switch ( parameter )
		{
			case INITIAL_CONTENT -> changed( l -> l.initialContentTypeChanged( source ) );
			case SATURATED_CONTENT -> changed( l -> l.maxContentTypeChanged( source ) );
			case MOISTURE_DEFICIT -> changed( l -> l.initialDeficitTypeChanged( source ) );
			case WETTING_FRONT_SUCTION -> changed( l -> l.suctionTypeChanged( source ) );
			case HYDRAULIC_CONDUCTIVITY -> changed( l -> l.conductivityTypeChanged( source ) );
			case PERCENT_IMPERVIOUS -> changed( l -> l.imperviousTypeChanged( source ) );
			default -> changed( l -> { } );
		}
	}

	private String grid( LossParameter parameter )
	{
		return grids.getOrDefault( parameter, "" );
	}

	/** Stores the grid name (null as empty); true when it changed. */
	private boolean setGrid( LossParameter parameter, String name )
	{
		String value = name == null ? "" : name;
		if ( Objects.equals( value, grid( parameter ) ) )
			return false;
		grids.put( parameter, value );
		return true;
	}

	public String getInitialContentGrid()
	{
		return grid( LossParameter.INITIAL_CONTENT );
	}

	public void setInitialContentGrid( String name )
	{
		if ( setGrid( LossParameter.INITIAL_CONTENT, name ) )
			changed( l -> l.initialContentChanged( getInitialContentGrid() ) );
	}

	public String getSaturatedContentGrid()
	{
		return grid( LossParameter.SATURATED_CONTENT );
	}

	public void setSaturatedContentGrid( String name )
	{
		if ( setGrid( LossParameter.SATURATED_CONTENT, name ) )
			changed( l -> l.maxContentChanged( getSaturatedContentGrid() ) );
	}

	public String getInitialDeficitGrid()
	{
		return grid( LossParameter.MOISTURE_DEFICIT );
	}

	public void setInitialDeficitGrid( String name )
	{
		if ( setGrid( LossParameter.MOISTURE_DEFICIT, name ) )
			changed( l -> l.initialDeficitChanged( getInitialDeficitGrid() ) );
	}

	public String getSuctionGrid()
	{
		return grid( LossParameter.WETTING_FRONT_SUCTION );
	}

	public void setSuctionGrid( String name )
	{
		if ( setGrid( LossParameter.WETTING_FRONT_SUCTION, name ) )
			changed( l -> l.suctionChanged( getSuctionGrid() ) );
	}

	public String getConductivityGrid()
	{
		return grid( LossParameter.HYDRAULIC_CONDUCTIVITY );
	}

	public void setConductivityGrid( String name )
	{
		if ( setGrid( LossParameter.HYDRAULIC_CONDUCTIVITY, name ) )
			changed( l -> l.conductivityChanged( getConductivityGrid() ) );
	}

	public String getImperviousGrid()
	{
		return grid( LossParameter.PERCENT_IMPERVIOUS );
	}

	public void setImperviousGrid( String name )
	{
		if ( setGrid( LossParameter.PERCENT_IMPERVIOUS, name ) )
			changed( l -> l.imperviousChanged( getImperviousGrid() ) );
	}

	void addListener( ModelListener listener )
	{
		synchronized ( listeners )
		{
			listeners.add( listener );
		}
	}

	void removeListener( ModelListener listener )
	{
		synchronized ( listeners )
		{
			listeners.remove( listener );
		}
	}

	/** Marks the basin modified and tells the listeners. */
	private void changed( Consumer<ModelListener> callback )
	{
		Basin basin = element == null ? null : element.getBasin();
		if ( basin != null )
			basin.setModified( true );
		List<ModelListener> copy;
		synchronized ( listeners )
		{
			copy = new ArrayList<>( listeners );
		}
		copy.forEach( callback );
	}
}
