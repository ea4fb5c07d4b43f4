package hms.terrain;

/**
 * The terrain of one grid cell as the energy budget snow sees it: the slope and aspect of its
 * surface (degrees; aspect clockwise from north).
 */
public class TerrainLayer
{
	private final double slope;
	private final double aspect;

	public TerrainLayer( double slope, double aspect )
	{
		this.slope = slope;
		this.aspect = aspect;
	}

	public double getSlope()
	{
		return slope;
	}

	public double getAspect()
	{
		return aspect;
	}
}
