package hms.model.basin.canopy;

/**
 * How a simple canopy takes water up through the plants: the soil tension factor that limits the
 * uptake (none until one is chosen).
 */
public class PlantUptakeSetting
{
	private final TensionFactor tensionFactor;

	public PlantUptakeSetting( TensionFactor tensionFactor )
	{
		this.tensionFactor = tensionFactor == null ? TensionFactor.NONE : tensionFactor;
	}

	public TensionFactor getTensionFactor()
	{
		return tensionFactor;
	}
}
