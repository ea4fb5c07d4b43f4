package hms.model.basin.interception;

import java.util.List;

/**
 * The canopy (interception) component of a subbasin: the parameters of the canopy method the
 * subbasin has chosen (setCanopyMethod returns it), read from the subbasin's block of a basin file.
 */
public interface InterceptionComponent
{
	/** Takes the method's parameters from the block's records, marking those it read. */
	void read( List records );
}
