package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the GRIDDED_SCS_LOSS method of a basin model. */
public class GriddedScsLossDialog extends ModelDialog {

	public GriddedScsLossDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, LossMethodType.GRIDDED_SCS_LOSS);
		showTable();
	}
}
