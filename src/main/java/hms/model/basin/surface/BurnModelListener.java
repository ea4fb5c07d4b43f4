package hms.model.basin.surface;

import hms.ParamRange;

import java.time.LocalDateTime;

/**
 * Told of the changes to a burn infiltration limit (BurnInfiltrationLimit): its burn date, percent
 * burned, initial and maximum rates, rain intensity threshold and dry duration. Constructing one
 * registers it with the limit; BurnModels.unregister takes it off. Every callback does nothing
 * here; a subclass overrides the ones it needs.
 */
public class BurnModelListener extends LimiterListener
{
	public BurnModelListener( BurnInfiltrationLimit limit )
	{
		super( limit );
	}

	public void onBurnDateChanged( LocalDateTime burnDate ) {}

	public void onPercentBurnChanged( ParamRange percentBurn ) {}

	public void onInitialRateChanged( ParamRange initialRate ) {}

	public void onMaximumRateChanged( ParamRange maximumRate ) {}

	public void onRainThresholdChanged( ParamRange rainThreshold ) {}

	public void onDryDurationChanged( ParamRange dryDuration ) {}
}
