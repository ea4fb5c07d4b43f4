package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the SCS_TRANSFORM method of a basin model. */
public class ScsTransformDialog extends ModelDialog {

	public ScsTransformDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, TransformMethod.SCS_TRANSFORM);
		showTable();
	}
}
