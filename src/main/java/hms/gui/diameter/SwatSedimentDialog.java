package hms.gui.diameter;

import hms.gui.sediment.SwatReachSedimentPanel;
import hms.model.Project;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.BasinModel;

import java.awt.BorderLayout;
import java.util.List;

/**
 * The editor of the SWAT method of a basin model: the volume ratio reach sediment table of the selected
 * reaches (all of them with none selected).
 */
public class SwatSedimentDialog extends ModelDialog {

	private final SwatReachSedimentPanel panel;

	public SwatSedimentDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, SedimentRouteMethod.SWAT);
		panel = new SwatReachSedimentPanel(project, basin, selectedElements, false);
		getContentPane().removeAll();
		getContentPane().add(panel, BorderLayout.CENTER);
		addApply(() -> panel.commitTable(false));
		pack();
	}

	@Override
	public void dispose() {
		super.dispose();
		if (panel != null) {
			panel.dispose();
		}
	}
}
