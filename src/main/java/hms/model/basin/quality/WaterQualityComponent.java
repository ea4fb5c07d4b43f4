package hms.model.basin.quality;

import java.util.List;

/**
 * The water quality component of a subbasin: the parameters of the quality option the subbasin
 * has chosen (setWaterQualityMethod returns it), read from the subbasin's block of a basin file.
 */
public interface WaterQualityComponent
{
	/** Takes the option's parameters from the block's records, marking those it read. */
	void read( List records );
}
