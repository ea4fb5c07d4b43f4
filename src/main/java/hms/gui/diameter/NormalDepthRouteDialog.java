package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.RouteMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the NORMAL_DEPTH method of a basin model. */
public class NormalDepthRouteDialog extends ModelDialog {

	public NormalDepthRouteDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, RouteMethod.NORMAL_DEPTH);
		showTable();
	}
}
