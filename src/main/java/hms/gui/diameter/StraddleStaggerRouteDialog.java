package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.RouteMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the STRADDLE_STAGGER method of a basin model. */
public class StraddleStaggerRouteDialog extends ModelDialog {

	public StraddleStaggerRouteDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, RouteMethod.STRADDLE_STAGGER);
		showTable();
	}
}
