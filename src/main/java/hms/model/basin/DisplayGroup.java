package hms.model.basin;

import hms.gui.results.DataDisplayInfo;

import java.util.List;

/**
 * The result series of an element that are shown together in one result window.
 */
public class DisplayGroup
{
	private final List<DataDisplayInfo> displays;

	public DisplayGroup( List<DataDisplayInfo> displays )
	{
		this.displays = displays;
	}

	public List<DataDisplayInfo> getDisplays()
	{
		return displays;
	}
}
