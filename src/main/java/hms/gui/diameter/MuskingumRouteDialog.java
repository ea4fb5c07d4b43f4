package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.RouteMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the MUSKINGUM method of a basin model. */
public class MuskingumRouteDialog extends ModelDialog {

	public MuskingumRouteDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, RouteMethod.MUSKINGUM);
		showTable();
	}
}
