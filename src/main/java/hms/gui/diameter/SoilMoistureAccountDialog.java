package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the SOIL_MOISTURE_ACCOUNT method of a basin model. */
public class SoilMoistureAccountDialog extends ModelDialog {

	public SoilMoistureAccountDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, LossMethodType.SOIL_MOISTURE_ACCOUNT);
		showTable();
	}
}
