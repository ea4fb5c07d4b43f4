package hms.model.basin.erosion;

/**
 * Listener on the burn date of a burn-date erosion method (the USGS long-term method's
 * listener, told by LongTermErosion when its burn date changes: onBurnDateChanged).
 */
public class BurnDateParameterListener extends LongTermErosionListener
{
	public BurnDateParameterListener( BurnDateParameters model )
	{
		super( (LongTermErosion) model );
	}
}
