package hms.gui.diameter;

import hms.gui.sediment.GriddedSmaPanel;
import hms.model.Project;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.BasinModel;

import java.awt.BorderLayout;
import java.util.List;

/**
 * The editor of the GRIDDED_SOIL_MOISTURE_ACCOUNT method of a basin model: the gridded soil
 * moisture table of the selected subbasins (all of them with none selected).
 */
public class GriddedSoilMoistureAccountDialog extends ModelDialog {

	private final GriddedSmaPanel panel;

	public GriddedSoilMoistureAccountDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, LossMethodType.GRIDDED_SOIL_MOISTURE_ACCOUNT);
		panel = new GriddedSmaPanel(basin, selectedElements);
		getContentPane().removeAll();
		getContentPane().add(panel, BorderLayout.CENTER);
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
