package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the SCS_LOSS method of a basin model. */
public class ScsLossDialog extends ModelDialog {

	public ScsLossDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, LossMethodType.SCS_LOSS);
		showTable();
	}
}
