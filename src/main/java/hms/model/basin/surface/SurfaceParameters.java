package hms.model.basin.surface;

import hms.ParamRange;
import hms.model.basin.CellLocation;
import hms.model.basin.ParameterBlock;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;

import java.io.PrintWriter;
import java.util.List;

/**
 * The surface component a subbasin makes for its chosen surface method (setSurfaceMethod): the
 * method's parameters as the subbasin's block of the basin file gives them, named as
 * SurfaceStorageParameter names them.
 */
public class SurfaceParameters implements SurfaceComponent
{
	private final SurfaceMethod method;
	private final ParameterBlock block;
	/** The source of the surface's infiltration limit, as the surface table's Infiltration column sets it. */
	private final ParameterBlock limit = new ParameterBlock( "Infiltration Method", BurnInfiltrationLimit.BURN_DATE,
		BurnInfiltrationLimit.PERCENT_BURN, BurnInfiltrationLimit.INITIAL_RATE, BurnInfiltrationLimit.MAXIMUM_RATE,
		BurnInfiltrationLimit.RAIN_THRESHOLD, BurnInfiltrationLimit.DRY_DURATION, PERCENT_GAGE, CAPACITY_GRID );
	/** The storage capacity grid of a gridded surface, by name. */
	private static final String CAPACITY_GRID = "Surface Capacity Grid";
	private static final String PERCENT_GAGE = "Percent Gage Name";
	/** The limit made for the infiltration method; null until asked for, or for no limit. */
	private InfiltrationLimit infiltrationLimit;

	public SurfaceParameters( SurfaceMethod method )
	{
		this.method = method;
		SurfaceStorageParameter[] all = SurfaceStorageParameter.values();
		String[] names = new String[all.length - 1];
		int n = 0;
		for ( SurfaceStorageParameter p : all )
		{
			if ( p != SurfaceStorageParameter.UNDEFINED )
				names[n++] = p.getInternalName();
		}
		block = new ParameterBlock( names );
	}

	public SurfaceMethod getSurfaceType()
	{
		return method;
	}

	@Override
	public void read( List records )
	{
		block.read( records );
		limit.read( records );
	}

	/** Writes the parameters that have a value, as the subbasin's block of a basin file gives them. */
	public void write( PrintWriter writer )
	{
		block.write( writer );
		limit.write( writer );
	}

	/** The name of the infiltration limit's source; null when none was given. */
	public String getInfiltrationMethod()
	{
		return limit.getText( "Infiltration Method" );
	}

	public void setInfiltrationMethod( String name )
	{
		limit.setText( "Infiltration Method", name );
	}

	/** The name of the gridded surface's storage capacity grid; empty when none is chosen. */
	public String getCapacityGrid()
	{
		String name = limit.getText( CAPACITY_GRID );
		return name == null ? "" : name;
	}

	/**
	 * The storage capacity of a gridded surface at the cell's location: its capacity grid's value
	 * there; NaN when the grid is missing.
	 */
	public double getCapacityAt( CellLocation cell )
	{
		String name = getCapacityGrid();
		GridRecord record = name.isEmpty() ? null
			: ModelRegistry.getGridManager().getRecord( name, GridType.STORAGE_CAPACITY );
		if ( record == null )
			return Double.NaN;
		int[] at = cell.getGridCell( record.getGridInfo() );
		return record.getValueAt( at[0], at[1] );
	}

	public void setCapacityGrid( String name )
	{
		limit.setText( CAPACITY_GRID, name );
	}

	/**
	 * The infiltration limit of the surface for its infiltration method, with the settings its
	 * lines give: the burn limit (Pak and Lee) or the percent time series limiter; null for none.
	 */
	public InfiltrationLimit getInfiltrationLimit( LimiterOwner owner )
	{
		BoundaryType type = BoundaryType.fromName( getInfiltrationMethod() );
		if ( infiltrationLimit != null && infiltrationLimit.getType() == type )
			return infiltrationLimit;
		if ( infiltrationLimit != null )
			infiltrationLimit.close();
		infiltrationLimit = null;
		if ( type == BoundaryType.PAK_LEE )
			infiltrationLimit = new BurnInfiltrationLimit( owner, limit );
		else if ( type == BoundaryType.TIME_SERIES )
		{
			InfiltrationLimiter limiter = new InfiltrationLimiter( owner );
			String rate = limit.getText( BurnInfiltrationLimit.INITIAL_RATE );
			if ( rate != null && !rate.isBlank() )
				limiter.setRateText( rate );
			String gage = limit.getText( PERCENT_GAGE );
			if ( gage != null )
				limiter.setGageName( gage );
			// the limiter keeps its own values: its changes go to the surface's lines
			new LimiterRateListener( limiter )
			{
				@Override
				public void onRateChanged( ParamRange rate )
				{
					limit.setText( BurnInfiltrationLimit.INITIAL_RATE, rate.toString() );
				}

				@Override
				public void onGageChanged( String name )
				{
					limit.setText( PERCENT_GAGE, name );
				}
			};
			infiltrationLimit = limiter;
		}
		return infiltrationLimit;
	}

	/** The method's parameters as the basin file names them. */
	public ParameterBlock getParameters()
	{
		return block;
	}

	public double getValue( String name, double fallback )
	{
		return block.getValue( name, fallback );
	}

	/** The names of the method's parameters, in the order of its block of a basin file (its editor's rows). */
	public String[] getNames()
	{
		return block.getNames();
	}

	/** The text the file or the editor gave the parameter; null when none was given. */
	public String getText( String name )
	{
		return block.getText( name );
	}

	/** Sets the parameter's text as the surface tab gives it (blank text: no value). */
	public void setText( String name, String text )
	{
		block.setText( name, text );
	}
}
