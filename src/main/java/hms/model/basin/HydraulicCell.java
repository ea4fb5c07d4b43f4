package hms.model.basin;

/**
 * A grid cell of a subbasin whose runoff is routed over a 2-D mesh: what the subbasin's loss
 * computation hands the mesh for a step (the runoff and inflow depths and the cell's time of
 * concentration) and what the 2-D solve gives back for it (wet area fraction, volume, depth,
 * water surface, velocity and, with 2-D sediment transport, the concentration and bed change in
 * total and per grain class).
 */
public class HydraulicCell extends CellElement
{
	private double runoffDepth;
	private double inflowDepth;
	private double timeOfConcentration;

	private double percentWetArea;
	private double volume;
	private double depth;
	private double waterSurfaceElevation;
	private double velocity;

	private double totalConcentration;
	private double totalBedChange;
	private double clayConcentration;
	private double clayBedChange;
	private double siltConcentration;
	private double siltBedChange;
	private double sandConcentration;
	private double sandBedChange;
	private double gravelConcentration;
	private double gravelBedChange;

	/** The depth of runoff the cell makes in the step. */
	public double getRunoffDepth()
	{
		return runoffDepth;
	}

	public void setRunoffDepth( double runoffDepth )
	{
		this.runoffDepth = runoffDepth;
	}

	/** The depth of water flowing into the cell in the step. */
	public double getInflowDepth()
	{
		return inflowDepth;
	}

	public void setInflowDepth( double inflowDepth )
	{
		this.inflowDepth = inflowDepth;
	}

	/** The cell's time of concentration. */
	public double getTimeOfConcentration()
	{
		return timeOfConcentration;
	}

	public void setTimeOfConcentration( double timeOfConcentration )
	{
		this.timeOfConcentration = timeOfConcentration;
	}

	/** The wet part of the cell's area, 0 to 1. */
	public void setPercentWetArea( double percentWetArea )
	{
		this.percentWetArea = percentWetArea;
	}

	public void setVolume( double volume )
	{
		this.volume = volume;
	}

	public void setDepth( double depth )
	{
		this.depth = depth;
	}

	public void setWaterSurfaceElevation( double waterSurfaceElevation )
	{
		this.waterSurfaceElevation = waterSurfaceElevation;
	}

	public void setVelocity( double velocity )
	{
		this.velocity = velocity;
	}

	public void setTotalConcentration( double value )
	{
		totalConcentration = value;
	}

	public void setTotalBedChange( double value )
	{
		totalBedChange = value;
	}

	public void setClayConcentration( double value )
	{
		clayConcentration = value;
	}

	public void setClayBedChange( double value )
	{
		clayBedChange = value;
	}

	public void setSiltConcentration( double value )
	{
		siltConcentration = value;
	}

	public void setSiltBedChange( double value )
	{
		siltBedChange = value;
	}

	public void setSandConcentration( double value )
	{
		sandConcentration = value;
	}

	public void setSandBedChange( double value )
	{
		sandBedChange = value;
	}

	public void setGravelConcentration( double value )
	{
		gravelConcentration = value;
	}

	public void setGravelBedChange( double value )
	{
		gravelBedChange = value;
	}
}
