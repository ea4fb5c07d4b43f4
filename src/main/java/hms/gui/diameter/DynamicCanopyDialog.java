package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the DYNAMIC method of a basin model. */
public class DynamicCanopyDialog extends ModelDialog {

	public DynamicCanopyDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, GriddingMode.DYNAMIC);
		showTable();
	}
}
