package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the RECESSION method of a basin model. */
public class RecessionBaseflowDialog extends ModelDialog {

	public RecessionBaseflowDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, BaseflowMethod.RECESSION);
		showTable();
	}
}
