package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the SMITH_PARLANGE method of a basin model. */
public class SmithParlangeDialog extends ModelDialog {

	public SmithParlangeDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, LossMethodType.SMITH_PARLANGE);
		showTable();
	}
}
