package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the BOUNDED_RECESSION method of a basin model. */
public class BoundedRecessionDialog extends ModelDialog {

	public BoundedRecessionDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, BaseflowMethod.BOUNDED_RECESSION);
		showTable();
	}
}
