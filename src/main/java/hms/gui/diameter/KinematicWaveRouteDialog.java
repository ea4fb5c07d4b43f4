package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.RouteMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the KINEMATIC_WAVE_ROUTE method of a basin model. */
public class KinematicWaveRouteDialog extends ModelDialog {

	public KinematicWaveRouteDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, RouteMethod.KINEMATIC_WAVE_ROUTE);
		showTable();
	}
}
