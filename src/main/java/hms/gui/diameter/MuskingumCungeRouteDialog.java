package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.RouteMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the MUSKINGUM_CUNGE method of a basin model. */
public class MuskingumCungeRouteDialog extends ModelDialog {

	public MuskingumCungeRouteDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, RouteMethod.MUSKINGUM_CUNGE);
		showTable();
	}
}
