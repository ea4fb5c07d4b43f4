package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the INITIAL_CONSTANT method of a basin model. */
public class InitialConstantDialog extends ModelDialog {

	public InitialConstantDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, LossMethodType.INITIAL_CONSTANT);
		showTable();
	}
}
