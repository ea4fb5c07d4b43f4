package hms.model.input;

/**
 * The input of one compute step to a subbasin's elevation bands (BandContainer.processInput): the
 * precipitation depth that falls on the subbasin over the step.
 */
public class InputData
{
	private final double precipitation;

	public InputData( double precipitation )
	{
		this.precipitation = precipitation;
	}

	/** The precipitation depth of the step; NaN when it is missing. */
	public double getPrecipitation()
	{
		return precipitation;
	}
}
