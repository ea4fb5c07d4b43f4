package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the KINEMATIC_WAVE method of a basin model. */
public class KinematicWaveTransformDialog extends ModelDialog {

	public KinematicWaveTransformDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, TransformMethod.KINEMATIC_WAVE);
		showTable();
	}
}
