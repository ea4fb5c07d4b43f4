package hms.model.basin.surface;

import java.util.List;
import hms.model.basin.BandedComponent;
import hms.model.basin.ElementBand;

/**
 * The surface (storage) component of a subbasin: the parameters of the surface method the
 * subbasin has chosen (setSurfaceMethod returns it), read from the subbasin's block of a basin file.
 * In a SubbasinModel's run its surface handler makes the surface that holds the water
 * (ElementSurface, or SurfaceDistribution on the cells of a gridded surface); the parameters
 * themselves hold no water.
 */
public interface SurfaceComponent extends BandedComponent
{
	/** Takes the method's parameters from the block's records, marking those it read. */
	void read( List records );

	/** The surface method. */
	SurfaceMethod getSurfaceType();

	/** The parameters hold no state to switch on or off. */
	default void setActive( boolean state )
	{
	}

	/** The water on the surface at the step's start; the parameters hold none. */
	default void setAvailableDepth( double depth )
	{
	}

	/** The water (MM or IN) the surface holds; the parameters hold none. */
	default double getTotalDepth()
	{
		return 0.0;
	}

	/** The water (MM or IN) that went from the surface into the soil over the step; none through the parameters. */
	default double getPercolationDepth()
	{
		return 0.0;
	}

	/** A band's figure for the surface: the excess its loss passed on over the step. */
	@Override
	default double bandValue( ElementBand band )
	{
		return band.getExcess();
	}
}
