package hms.gui.basin;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.Diversion;
import hms.model.basin.diverter.ConstantFlowDiverter;

/** The divert tab of a diversion with the constant method: the flow it diverts in every step. */
@SuppressWarnings("serial")
public class ConstantDiversionPanel extends DivertMethodPanel {

    public ConstantDiversionPanel(Diversion diversion, Basin basin) {
        super(diversion, basin);
        if (diversion.disableRouting() instanceof ConstantFlowDiverter constant) {
            addField(Messages.getString("ElementDiversion_Flow_L"), () -> valueText(constant.getFlow()), constant::setFlowText);
        }
    }
}
