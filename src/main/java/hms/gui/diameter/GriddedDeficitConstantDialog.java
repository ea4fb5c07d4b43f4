package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the GRIDDED_DEFICIT_CONSTANT method of a basin model. */
public class GriddedDeficitConstantDialog extends ModelDialog {

	public GriddedDeficitConstantDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, LossMethodType.GRIDDED_DEFICIT_CONSTANT);
		showTable();
	}
}
