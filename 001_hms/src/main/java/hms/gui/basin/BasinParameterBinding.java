/*
 * Relays each snow-parameter change from the basin to the matching InitialConditionsModel setter,
 * which stores it and fires a property change. ParamRange values are turned into text with
 * toString, the same form the model's constructor and change checks use, so a value pushed from
 * the basin compares as unchanged.
 */
package hms.gui.basin;

import hms.ParamRange;
import hms.model.basin.snow.AlbedoDecayMethod;
import hms.model.basin.snow.AlbedoMethod;
import hms.model.basin.snow.DecayPattern;
import hms.model.basin.snow.SnowParameterListener;

//======================================== Listen for Changes in Snow Parameters =========================================================\\
class BasinParameterBinding extends SnowParameterListener {
	final InitialConditionsModel owner;

	BasinParameterBinding(InitialConditionsModel model, DecayPattern p) {
		// The decay pattern passed here is the one the model read from the basin at construction.
		super(p);
		owner = model;
	}

	@Override
	public void onRainThresholdChanged(ParamRange thresh) {
		owner.setRainThresholdTemp(thresh.toString());
	}

	@Override
	public void onSnowThresholdChanged(ParamRange thresh) {
		owner.setSnowThresholdTemp(thresh.toString());
	}

	@Override
	public void onAlbedoMethodChanged(AlbedoMethod m) {
		owner.setAlbedoMethod(m.getKey());
	}

	@Override
	public void onNewSnowAlbedoChanged(ParamRange album) {
		owner.setNewSnowAlbedo( album.toString());
	}

	@Override
	public void onMinSnowAlbedoChanged(ParamRange album) {
		owner.setMinSnowAlbedo( album.toString());
	}

	@Override
	public void onAlbedoRefreshDepthChanged(ParamRange aDepth) {
		owner.setAlbedoRefreshDepth( aDepth.toString());
	}

	@Override
	public void onAlbedoDecayMethodChanged(AlbedoDecayMethod aMeth) {
		// Setting the decay method also clears the pattern name for a fixed value, or the constant
		// for an annual pattern.
		owner.setAlbedoDecayCoeffMethod(aMeth.getKey());
	}

	@Override
	public void onAlbedoDecayPatternChanged(String pat) {
		// Passed through raw; the setter stores null or "--None--" as an empty name.
		owner.setAlbedoDecayCoeffPatternName(pat);
	}

	@Override
	public void onAlbedoDecayConstantChanged(ParamRange constant) {
		owner.setAlbedoDecayCoeffConstant(constant.toString());
	}

	@Override
	public void onSnowThermalCondChanged(ParamRange cond) {
		owner.setSnowThermalCond(cond.toString());
	}

	@Override
	public void onCapillaryRetentionChanged(ParamRange ret) {
		owner.setCapillaryRetentionFraction(ret.toString());
	}

	@Override
	public void onSnowHydraulicCondChanged(ParamRange cond) {
		owner.setSnowHydraulicCond(cond.toString());
	}

	@Override
	public void onSoilDepthChanged(ParamRange depth) {
		owner.setSoilDepth(depth.toString());
	}

}
