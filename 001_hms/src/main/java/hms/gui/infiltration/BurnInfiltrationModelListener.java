/*
 * Relays BurnInfiltrationLimit change events to BurnInfiltrationPanel, one refresh call per field.
 * Each refresh reads the value from the model, so the event arguments are not used.
 */
package hms.gui.infiltration;

import hms.ParamRange;
import hms.model.basin.surface.BurnInfiltrationLimit;
import hms.model.basin.surface.BurnModelListener;

import java.time.LocalDateTime;

class BurnInfiltrationModelListener extends BurnModelListener {

	final BurnInfiltrationPanel panel;

	BurnInfiltrationModelListener(BurnInfiltrationPanel panel, BurnInfiltrationLimit model) {
		super(model);
		this.panel = panel;
	}

	@Override
	public void onBurnDateChanged(LocalDateTime burnDate) {
		// The event carries a LocalDateTime, but the refresh formats whatever getBurnDate returns.
		this.panel.refreshBurnDate();
	}

	@Override
	public void onPercentBurnChanged(ParamRange percentBurn) {
		this.panel.refreshPercentBurn();
	}

	@Override
	public void onInitialRateChanged(ParamRange initialRate) {
		this.panel.refreshInitialRate();
	}

	@Override
	public void onMaximumRateChanged(ParamRange maximumRate) {
		this.panel.refreshMaximumRate();
	}

	@Override
	public void onRainThresholdChanged(ParamRange rainThreshold) {
		this.panel.refreshRainThreshold();
	}

	@Override
	public void onDryDurationChanged(ParamRange dryDuration) {
		this.panel.refreshDryDuration();
	}
}
