package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the LINEAR_RESERVOIR method of a basin model. */
public class DiameterPercentTable extends ModelDialog {

	public DiameterPercentTable(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, SedimentRouteMethod.LINEAR_RESERVOIR);
	}
}
