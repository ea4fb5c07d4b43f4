package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the BUILD_UP_WASH_OFF method of a basin model. */
public class BuildUpWashOffDialog extends ModelDialog {

	public BuildUpWashOffDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, ErosionMethod.BUILD_UP_WASH_OFF);
		showTable();
	}
}
