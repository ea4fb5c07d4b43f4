package hms.model.basin;

/**
 * How a basin is drawn on its map beyond the elements themselves: whether flow arrows are shown
 * (View > Flow). A change asks the basin's map views to redraw the flow layer.
 */
public class DisplayProperties
{
	private final Basin basin;
	private boolean showFlow;

	public DisplayProperties( Basin basin )
	{
		this.basin = basin;
	}

	/** The basin the properties belong to. */
	public Basin getBasin()
	{
		return basin;
	}

	public boolean isShowFlow()
	{
		return showFlow;
	}

	public void setShowFlow( boolean showFlow )
	{
		if ( this.showFlow == showFlow )
			return;
		this.showFlow = showFlow;
		basin.refreshLayer( "Flow" );
	}
}
