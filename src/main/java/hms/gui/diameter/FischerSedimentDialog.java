package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the FISCHER method of a basin model. */
public class FischerSedimentDialog extends ModelDialog {

	public FischerSedimentDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, SedimentRouteMethod.FISCHER);
	}
}
