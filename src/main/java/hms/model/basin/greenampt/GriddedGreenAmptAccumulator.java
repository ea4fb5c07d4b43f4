package hms.model.basin.greenampt;

/**
 * The accumulator of a gridded Green and Ampt loss: it sums the weights of the grid cells the
 * method computes, as every loss accumulator does; the Green and Ampt input keeps no cell
 * averages of its own to publish.
 */
class GriddedGreenAmptAccumulator extends LossAccumulator
{
	GriddedGreenAmptAccumulator( GriddedGreenAmptInput owner )
	{
		super( owner );
	}
}
