package hms.model.basin.surface;

import java.util.List;

/**
 * The surface (storage) component of a subbasin: the parameters of the surface method the
 * subbasin has chosen (setSurfaceMethod returns it), read from the subbasin's block of a basin file.
 */
public interface SurfaceComponent
{
	/** Takes the method's parameters from the block's records, marking those it read. */
	void read( List records );
}
