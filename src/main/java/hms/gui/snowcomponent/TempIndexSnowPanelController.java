package hms.gui.snowcomponent;

import hms.ParamRange;
import hms.model.basin.SnowMethod.TempIndexSnow;
import hms.model.basin.SnowMethod.TempIndexSnowController;

/**
 * Keeps a TempIndexSnowPanel in step with its temperature index band: each change reloads the
 * matching row from the model (the value passed is not used).
 */
class TempIndexSnowPanelController extends TempIndexSnowController {

	private final TempIndexSnowPanel panel;

	TempIndexSnowPanelController(TempIndexSnowPanel panel, TempIndexSnow model) {
		super(model);
		this.panel = panel;
	}

	@Override
	public void onPercentChanged(ParamRange value) {
		panel.loadPercent();
	}

	@Override
	public void onElevChanged(ParamRange value) {
		panel.loadElev();
	}

	@Override
	public void onBandPrecipChanged(ParamRange value) {
		panel.loadBandPrecip();
	}

	@Override
	public void onInitSweChanged(ParamRange value) {
		panel.loadInitSwe();
	}

	@Override
	public void onInitCcChanged(ParamRange value) {
		panel.loadInitCc();
	}

	@Override
	public void onInitLwChanged(ParamRange value) {
		panel.loadInitLw();
	}

	@Override
	public void onInitCcAtiChanged(ParamRange value) {
		panel.loadInitCcAti();
	}

	@Override
	public void onInitMeltChanged(ParamRange value) {
		panel.loadInitMelt();
	}
}
