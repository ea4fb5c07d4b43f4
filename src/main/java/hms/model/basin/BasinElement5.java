package hms.model.basin;

import hms.model.basin.identifiers.Identifier;
import hms.model.basin.snow.GriddedSnowModel;
import hms.model.basin.snow.GriddedSnowState;
import hms.model.basin.snow.GriddedTemperatureIndexSnow;
import hms.model.basin.snow.SubbasinSnowState;

/**
 * One grid cell of a gridded subbasin, as the gridded snow and temperature methods see it: its
 * identifier, its column and row in the grid (gridX and gridY), its area, the air temperatures
 * the met model gives it for the step, and the snow state the subbasin's snow method keeps for
 * it. A gridded temperature-index snow method gives each cell a fresh state when it is assigned.
 */
public class BasinElement5
{
	private final Identifier identifier;
	private final int column;
	private final int row;
	private final double cellArea;
	private Object snowState;
	private double temperature;
	private double dailyMeanTemperature;
	private double dailyMinTemperature;
	private double dailyMaxTemperature;

	public BasinElement5( Identifier identifier, int column, int row, double cellArea )
	{
		this.identifier = identifier;
		this.column = column;
		this.row = row;
		this.cellArea = cellArea;
	}

	public Identifier getIdentifier()
	{
		return identifier;
	}

	public int getColumn()
	{
		return column;
	}

	public int getRow()
	{
		return row;
	}

	/** The cell's column in the grid. */
	public int getGridX()
	{
		return column;
	}

	/** The cell's row in the grid. */
	public int getGridY()
	{
		return row;
	}

	public double getCellArea()
	{
		return cellArea;
	}

	/** The snow state the cell's snow method keeps; null before a method was assigned. */
	public Object getSnowState()
	{
		return snowState;
	}

	/** The gridded temperature-index method now computes the cell's snow: it starts a fresh state. */
	public void setSnowModel( GriddedTemperatureIndexSnow model )
	{
		snowState = new GriddedSnowState();
	}

	/** The hybrid snow model now computes the cell's snow: it starts a fresh state. */
	public void applyModel( GriddedSnowModel model )
	{
		snowState = new SubbasinSnowState( model, this );
	}

	// -- The met values of the step the cell's snow computes with (SI: MM, W/M2, M/S, fraction) -- //

	private double precipitation;
	private double shortwaveRadiation = Double.NaN;
	private double windSpeed = Double.NaN;
	private double relativeHumidity = Double.NaN;

	public double getPrecipitation()
	{
		return precipitation;
	}

	public void setPrecipitation( double precipitation )
	{
		this.precipitation = precipitation;
	}

	public double getShortwaveRadiation()
	{
		return shortwaveRadiation;
	}

	public void setShortwaveRadiation( double radiation )
	{
		this.shortwaveRadiation = radiation;
	}

	public double getWindSpeed()
	{
		return windSpeed;
	}

	public void setWindSpeed( double speed )
	{
		this.windSpeed = speed;
	}

	public double getRelativeHumidity()
	{
		return relativeHumidity;
	}

	public void setRelativeHumidity( double humidity )
	{
		this.relativeHumidity = humidity;
	}

	private double longwaveRadiation = Double.NaN;
	private boolean netLongwave;

	/** The met model's long-wave radiation (W/M2): incoming, or the net outgoing flux where isNetLongwave. */
	public double getLongwaveRadiation()
	{
		return longwaveRadiation;
	}

	/** Whether the long-wave radiation is the net outgoing flux (FAO-56) rather than the incoming one. */
	public boolean isNetLongwave()
	{
		return netLongwave;
	}

	public void setLongwaveRadiation( double radiation, boolean net )
	{
		this.longwaveRadiation = radiation;
		this.netLongwave = net;
	}

	public double getTemperature()
	{
		return temperature;
	}

	public void setTemperature( double temperature )
	{
		this.temperature = temperature;
	}

	public double getDailyMeanTemperature()
	{
		return dailyMeanTemperature;
	}

	public void setDailyMeanTemperature( double temperature )
	{
		this.dailyMeanTemperature = temperature;
	}

	public double getDailyMinTemperature()
	{
		return dailyMinTemperature;
	}

	public void setDailyMinTemperature( double temperature )
	{
		this.dailyMinTemperature = temperature;
	}

	public double getDailyMaxTemperature()
	{
		return dailyMaxTemperature;
	}

	public void setDailyMaxTemperature( double temperature )
	{
		this.dailyMaxTemperature = temperature;
	}

	/**
	 * Where the cell lies, for the gridded loss and snow methods to sample their grids: the
	 * location set for it, or else one with no spatial reference, so that the grids are read at
	 * the cell's column and row.
	 */
	public CellLocation getLocation()
	{
		return location != null ? location : new CellLocation( identifier, column, row, null );
	}

	public void setLocation( CellLocation location )
	{
		this.location = location;
	}

	private CellLocation location;
}
