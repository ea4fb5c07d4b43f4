package hms.gui.diameter;

import hms.gui.sediment.SedimentReachPanel;
import hms.model.Project;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.BasinModel;

import java.awt.BorderLayout;
import java.util.List;

/**
 * The editor of the NONE method of a basin model: the sediment table of the selected reaches (all
 * of them with none selected).
 */
public class SedimentPanel extends ModelDialog {

	private final SedimentReachPanel panel;

	public SedimentPanel(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, SedimentRouteMethod.NONE);
		panel = new SedimentReachPanel(project, basin, selectedElements, false);
		getContentPane().removeAll();
		getContentPane().add(panel, BorderLayout.CENTER);
		addApply(() -> panel.commitTable(false));
		pack();
	}

	/** The diameter-percent tables changed: the table's choices of them are built again. */
	public void refreshPairedTables() {
		panel.refreshDiameterTables();
	}

	/** Rows naming the old diameter-percent table name the new one. */
	public void replaceTableName(String oldName, String newName) {
		panel.replaceDiameterTable(oldName, newName);
	}

	/** The temperature gages changed: the table's choices of them are built again. */
	public void refreshTemperatureGages() {
		panel.refreshTemperatureGages();
	}

	/** Rows naming the old temperature gage name the new one. */
	public void replaceTemperatureGageName(String oldName, String newName) {
		panel.replaceTemperatureGage(oldName, newName);
	}

	@Override
	public void dispose() {
		super.dispose();
		if (panel != null) {
			panel.dispose();
		}
	}
}
