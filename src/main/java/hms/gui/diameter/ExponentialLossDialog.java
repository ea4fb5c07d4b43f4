package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the EXPONENTIAL method of a basin model. */
public class ExponentialLossDialog extends ModelDialog {

	public ExponentialLossDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, LossMethodType.EXPONENTIAL);
		showTable();
	}
}
