package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the SNYDER method of a basin model. */
public class SnyderTransformDialog extends ModelDialog {

	public SnyderTransformDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, TransformMethod.SNYDER);
		showTable();
	}
}
