/*
 * Handler base with empty callbacks for storm pattern, rainfall type and event changes, so
 * subclasses override only the ones they need.
 */
package hms.model.met.frequency;

import hms.ParamRange;

public class PrecipHandlerAdapter extends PrecipHandlerBase
{

	public PrecipHandlerAdapter(HypotheticalStorm storm)
	{
		super(storm);
	}

	public void onStormPattern(StormPatternType newPattern) {}

	public void onRainfallType(RainfallType newRainfallType) {}

	public void onEvent(ParamRange newEvent) {}

	public void onEventRemoved(ParamRange oldEvent) {}

}
