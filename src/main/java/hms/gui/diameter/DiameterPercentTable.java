package hms.gui.diameter;

import hms.gui.listeners.ReachTablePanel;
import hms.model.Project;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.BasinModel;

import java.awt.BorderLayout;
import java.util.List;

/**
 * The editor of the LINEAR_RESERVOIR method of a basin model: the linear reservoir reach table of
 * the selected reaches (all of them with none selected).
 */
public class DiameterPercentTable extends ModelDialog {

	private final ReachTablePanel panel;

	public DiameterPercentTable(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, SedimentRouteMethod.LINEAR_RESERVOIR);
		panel = new ReachTablePanel(project, basin, selectedElements, false);
		getContentPane().removeAll();
		getContentPane().add(panel, BorderLayout.CENTER);
		addApply(() -> panel.commitTable(false));
		pack();
	}

	/** The diameter-percent tables changed: the table's choices of them are built again. */
	public void refresh() {
		panel.refreshDiameterTables();
	}

	/** Rows naming the old diameter-percent table name the new one. */
	public void update(String oldName, String newName) {
		panel.replaceDiameterTable(oldName, newName);
	}

	@Override
	public void dispose() {
		super.dispose();
		if (panel != null) {
			panel.dispose();
		}
	}
}
