package hms.model.basin;

import hms.model.basin.greenampt.LossRateMethod;
import hms.model.basin.greenampt.SoilModel;
import hms.model.basin.identifiers.Identifier;
import hms.model.basin.snow.GriddedEnergyBudget;
import hms.model.basin.snow.SnowElement;

import org.locationtech.jts.geom.Coordinate;

/**
 * A grid cell of a gridded subbasin as its met and loss computations see it: the cell
 * (BasinElement5: identifier, column and row, area, air temperatures) with its weight, the share
 * of the subbasin it covers, the loss-rate method that computes its loss, and the water on its
 * surface. A gridded soil moisture accounting loss gives the state of its soil and groundwater
 * layers, which the loss's accumulator averages over the cells.
 */
public class GridCell extends BasinElement5
{
	private double weight;
	private LossRateMethod lossMethod;
	private double surfaceStorage;

	public GridCell( Identifier identifier, int column, int row, double area, double weight )
	{
		super( identifier, column, row, area );
		this.weight = weight;
	}

	public double getArea()
	{
		return getCellArea();
	}

	/** The share of the subbasin's area the cell covers (0 to 1). */
	public double getWeight()
	{
		return weight;
	}

	public void setWeight( double weight )
	{
		this.weight = weight;
	}

	// -- Temperatures, as the gridded temperature method names them -- //

	public void setDailyTemperature( double temperature )
	{
		setDailyMeanTemperature( temperature );
	}

	public void setMinTemperature( double temperature )
	{
		setDailyMinTemperature( temperature );
	}

	public void setMaxTemperature( double temperature )
	{
		setDailyMaxTemperature( temperature );
	}

	// -- Snow -- //

	private Object snowElement;
	private double elevation;

	/** The snow element the cell's gridded energy budget keeps; null before one was assigned. */
	public Object getSnowElement()
	{
		return snowElement;
	}

	/** The gridded energy budget now computes the cell's snow: it starts a fresh snow element. */
	public void setSnowComponent( GriddedEnergyBudget component )
	{
		snowElement = new SnowElement( component, this );
	}

	/** What the cell knows of its terrain (its elevation). */
	public GridCell getCellData()
	{
		return this;
	}

	private Coordinate place;

	/** The longitude and latitude of the cell's centroid, where the terrain's shading is read; null when not known. */
	public Coordinate getPlace()
	{
		return place;
	}

	public void setPlace( Coordinate place )
	{
		this.place = place;
	}

	/** The cell's elevation (M); 0 when not known. */
	public double getElevation()
	{
		return elevation;
	}

	public void setElevation( double elevation )
	{
		this.elevation = elevation;
	}

	// -- Loss -- //

	public LossRateMethod getLossMethod()
	{
		return lossMethod;
	}

	public void setLossMethod( LossRateMethod lossMethod )
	{
		this.lossMethod = lossMethod;
	}

	/** The cell's soil moisture account; null when its loss is another or not computed yet. */
	private SoilModel soil()
	{
		return lossMethod != null && lossMethod.getState() instanceof SoilModel model ? model : null;
	}

	/** The water in the cell's soil profile; 0 without a soil moisture account. */
	public double getSoilStorage()
	{
		SoilModel model = soil();
		return model == null ? 0.0 : model.getLayer( 0 ).getStorage();
	}

	/** The depth the cell's soil took in the last step; 0 without a soil moisture account. */
	public double getInfiltration()
	{
		SoilModel model = soil();
		return model == null ? 0.0 : model.getInfiltration();
	}

	/** The state of a layer of the cell's soil moisture account (0 soil, 1 and 2 groundwater). */
	public GageType getLayerState( int index )
	{
		SoilModel model = soil();
		return model == null ? new GageType() : model.getLayerState( index );
	}

	/** The water held on the cell's surface (by its surface method). */
	public double getSurfaceStorage()
	{
		return surfaceStorage;
	}

	public void setSurfaceStorage( double storage )
	{
		this.surfaceStorage = storage;
	}
}
