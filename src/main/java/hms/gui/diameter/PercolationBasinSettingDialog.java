package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the PERCOLATION method of a basin model. */
public class PercolationBasinSettingDialog extends ModelDialog {

	public PercolationBasinSettingDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, ChannelLossGainComponent.PERCOLATION);
		showTable();
	}
}
