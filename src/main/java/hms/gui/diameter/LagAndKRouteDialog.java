package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.RouteMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the LAG_AND_K method of a basin model. */
public class LagAndKRouteDialog extends ModelDialog {

	public LagAndKRouteDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, RouteMethod.LAG_AND_K);
		showTable();
	}
}
