/*
 * Reacts to grid records being removed or renamed in the record store by clearing or renaming any
 * of the owner's initial-condition grid names that point at them. The record's grid type selects
 * which fields to check, and names are compared directly with the owner's package-private fields.
 */
package hms.gui.basin;

import hms.model.ModelComponent;
import hms.model.data.DataSourceEditor;
import hms.model.data.GridRecord;

class GridDataListener extends DataSourceEditor {
	final InitialConditionsModel owner;

	GridDataListener(InitialConditionsModel model,ModelComponent component) {
		super(component);
		owner = model;
	}

	@Override
	public void removeSource(GridRecord rec) {
		// A temperature record may back both the surface and pack temperature grids, so both are
		// checked; types with no matching field are ignored.
		switch (rec.getGridTypeEnum()){
			case SNOW_WATER_EQUIVALENT:
				if(owner.sweGrid.equals(rec.getName())){
					owner.setSweGrid("");
				}
				break;
			case TEMPERATURE:
				if(owner.surfaceTempGrid.equals(rec.getName())){
					owner.setSurfaceTempGrid("");
				}

				if(owner.packTempGrid.equals(rec.getName())){
					owner.setPackTempGrid("");
				}

				break;
			case LIQUID_WATER_CONTENT:
				if(owner.liquidGrid.equals(rec.getName())){
					owner.setLiquidGrid("");
				}
				break;
			case ALBEDO:
				if(owner.albedoGrid.equals(rec.getName())){
					owner.setAlbedoGrid("");
				}
				break;
			case ENERGY:
				if(owner.packEnergyGrid.equals(rec.getName())){
					owner.setPackEnergyGrid("");
				}
				break;
			case SNOW_DEPTH:
				if(owner.snowDepthGrid.equals(rec.getName())){
					owner.setSnowDepthGrid("");
				}
				break;
			default:
		}
	}

	@Override
	public void replaceSource(String old, GridRecord newRec) {
		// The new record's type selects the fields, and only fields equal to the old name are
		// changed. Example: if packTempGrid is "T1" and T1 is renamed "T2", packTempGrid becomes
		// "T2" and surfaceTempGrid changes only if it was also "T1".
		var newName = newRec.getName();
		switch (newRec.getGridTypeEnum()){
			case SNOW_WATER_EQUIVALENT:
				if(owner.sweGrid.equals(old)){
					owner.setSweGrid(newName);
				}
				break;
			case TEMPERATURE:
				if(owner.surfaceTempGrid.equals(old)){
					owner.setSurfaceTempGrid(newName);
				}

				if(owner.packTempGrid.equals(old)){
					owner.setPackTempGrid(newName);
				}

				break;
			case LIQUID_WATER_CONTENT:
				if(owner.liquidGrid.equals(old)){
					owner.setLiquidGrid(newName);
				}
				break;
			case ALBEDO:
				if(owner.albedoGrid.equals(old)){
					owner.setAlbedoGrid(newName);
				}
				break;
			case ENERGY:
				if(owner.packEnergyGrid.equals(old)){
					owner.setPackEnergyGrid(newName);
				}
				break;
			case SNOW_DEPTH:
				if(owner.snowDepthGrid.equals(old)){
					owner.setSnowDepthGrid(newName);
				}
				break;
			default:
		}
	}
}
