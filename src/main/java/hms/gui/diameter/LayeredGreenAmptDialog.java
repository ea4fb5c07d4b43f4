package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the LAYERED_GREEN_AMPT method of a basin model. */
public class LayeredGreenAmptDialog extends ModelDialog {

	public LayeredGreenAmptDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, LossMethodType.LAYERED_GREEN_AMPT);
		showTable();
	}
}
