package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the SIMPLE method of a basin model. */
public class SimpleCanopyDialog extends ModelDialog {

	public SimpleCanopyDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, GriddingMode.SIMPLE);
		showTable();
	}
}
