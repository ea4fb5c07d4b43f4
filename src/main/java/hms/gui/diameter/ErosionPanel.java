package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the MUSLE method of a basin model. */
public class ErosionPanel extends ModelDialog {

	public ErosionPanel(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, ErosionMethod.MUSLE);
	}
}
