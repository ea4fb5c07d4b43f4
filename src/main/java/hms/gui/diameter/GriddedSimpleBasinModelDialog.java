package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the GRIDDED_SIMPLE method of a basin model. */
public class GriddedSimpleBasinModelDialog extends ModelDialog {

	public GriddedSimpleBasinModelDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, SurfaceMethod.GRIDDED_SIMPLE);
		showTable();
	}
}
