package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the MONTHLY_CONSTANT method of a basin model. */
public class MonthlyConstantBaseflowDialog extends ModelDialog {

	public MonthlyConstantBaseflowDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, BaseflowMethod.MONTHLY_CONSTANT);
		showTable();
	}
}
