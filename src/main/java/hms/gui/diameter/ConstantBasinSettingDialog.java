package hms.gui.diameter;

import hms.model.Project;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.BasinModel;

import java.util.List;

/** The editor of the CONSTANT method of a basin model. */
public class ConstantBasinSettingDialog extends ModelDialog {

	public ConstantBasinSettingDialog(Project project, BasinModel basin, List childFiles, boolean modal) {
		super(project, basin, childFiles, modal, ChannelLossGainComponent.CONSTANT);
		showTable();
	}
}
