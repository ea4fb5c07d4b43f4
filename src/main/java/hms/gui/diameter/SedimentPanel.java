package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the NONE method of a basin model. */
public class SedimentPanel extends ModelDialog {

	public SedimentPanel(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, SedimentRouteMethod.NONE);
	}
}
