package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.RouteMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the MODIFIED_PULS method of a basin model. */
public class ModifiedPulsRouteDialog extends ModelDialog {

	public ModifiedPulsRouteDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, RouteMethod.MODIFIED_PULS);
		showTable();
	}
}
