package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the GRIDDED_GREEN_AMPT method of a basin model. */
public class GriddedGreenAmptDialog extends ModelDialog {

	public GriddedGreenAmptDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, LossMethodType.GRIDDED_GREEN_AMPT);
		showTable();
	}
}
