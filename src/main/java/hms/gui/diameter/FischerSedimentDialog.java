package hms.gui.diameter;

import hms.gui.sediment.FischerReachPanel;
import hms.model.Project;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.BasinModel;

import java.awt.BorderLayout;
import java.util.List;

/**
 * The editor of the FISCHER method of a basin model: the Fischer's reach sediment table of the selected
 * reaches (all of them with none selected).
 */
public class FischerSedimentDialog extends ModelDialog {

	private final FischerReachPanel panel;

	public FischerSedimentDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, SedimentRouteMethod.FISCHER);
		panel = new FischerReachPanel(project, basin, selectedElements, false);
		if (disposed) {
			panel.dispose();
			return;
		}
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
