package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the SIMPLE method of a basin model. */
public class SimpleBasinModelDialog extends ModelDialog {

	public SimpleBasinModelDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, SurfaceMethod.SIMPLE);
		showTable();
	}
}
