package hms.model.basin.erosion;

import java.util.List;

/**
 * The erosion component of a subbasin: the parameters of the erosion method the subbasin has
 * chosen (setErosionMethod returns it), read from the subbasin's block of a basin file.
 */
public abstract class BasinElement
{
	/** Takes the method's parameters from the block's records, marking those it read. */
	public abstract void read( List records );
}
