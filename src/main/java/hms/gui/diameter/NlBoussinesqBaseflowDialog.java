package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the NL_BOUSSINESQ method of a basin model. */
public class NlBoussinesqBaseflowDialog extends ModelDialog {

	public NlBoussinesqBaseflowDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, BaseflowMethod.NL_BOUSSINESQ);
		showTable();
	}
}
