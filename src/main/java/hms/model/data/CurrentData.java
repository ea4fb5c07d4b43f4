package hms.model.data;

import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.met.MetProxy;

/**
 * What the user is working on now, as the editors that the main window opens ask for it: the open
 * project, its current basin and meteorologic model, and the names of the elements selected in
 * the basin. All of it is kept by the ModelRegistry.
 */
public final class CurrentData {

	private CurrentData() {
	}

	public static Project getProject() {
		return ModelRegistry.getProject();
	}

	public static BasinModel getBasin() {
		return ModelRegistry.getBasin();
	}

	public static MetProxy getMet() {
		return ModelRegistry.getMeteorology();
	}

	/** The names of the elements selected in the current basin. */
	public static String[] getChildFiles() {
		return ModelRegistry.getSelectedNames();
	}
}
