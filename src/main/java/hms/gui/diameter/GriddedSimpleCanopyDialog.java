package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the GRIDDED_SIMPLE method of a basin model. */
public class GriddedSimpleCanopyDialog extends ModelDialog {

	public GriddedSimpleCanopyDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, GriddingMode.GRIDDED_SIMPLE);
		showTable();
	}
}
