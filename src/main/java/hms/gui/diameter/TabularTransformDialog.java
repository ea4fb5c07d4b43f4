package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the TABULAR_TRANSFORM method of a basin model. */
public class TabularTransformDialog extends ModelDialog {

	public TabularTransformDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, TransformMethod.TABULAR_TRANSFORM);
		showTable();
	}
}
