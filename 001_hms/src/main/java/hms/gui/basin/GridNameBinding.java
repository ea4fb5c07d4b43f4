/*
 * Relays initialization-mode and grid-name changes from the basin to the matching
 * InitialConditionsModel setters, which store them and fire property changes.
 */
package hms.gui.basin;

import hms.model.basin.snow.SnowBasin;
import hms.model.basin.snow.SnowGridListener;

//======================================== Listen for Changes in Grid Names  =========================================================\\

class GridNameBinding extends SnowGridListener {

	final InitialConditionsModel owner;

	GridNameBinding(InitialConditionsModel model, SnowBasin snow) {
		super(snow);
		owner = model;
	}

	@Override
	public void onInitializationChanged(boolean init){
		// The boolean picks one of the two initialization labels; true switches to defaults, which
		// also clears all seven grid names.
		owner.setInitialization(init);
	}

	@Override
	public void onSweGridChanged(String name) {
		// The setter stores null and "--None--" as an empty name.
		owner.setSweGrid(name);
	}

	@Override
	public void onSurfaceTempGridChanged(String name) {
		owner.setSurfaceTempGrid(name);;
	}

	@Override
	public void onPackTempGridChanged(String name) {
		owner.setPackTempGrid(name);
	}

	@Override
	public void onLiquidGridChanged(String name) {
		owner.setLiquidGrid(name);
	}

	@Override
	public void onAlbedoGridChanged(String name) {
		owner.setAlbedoGrid(name);
	}

	@Override
	public void onPackEnergyGridChanged(String name) {
		owner.setPackEnergyGrid(name);
	}

	@Override
	public void onSnowDepthGridChanged(String name) {
		owner.setSnowDepthGrid(name);
	}
}
