package hms.gui.basin;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.Diversion;
import hms.model.basin.diverter.FlowDiverter;
import java.util.Objects;

/** The divert tab of a diversion with the specified method: the flow gage whose flow it diverts. */
@SuppressWarnings("serial")
public class SpecifiedDiversionPanel extends DivertMethodPanel {

    public SpecifiedDiversionPanel(Diversion diversion, Basin basin) {
        super(diversion, basin);
        if (diversion.disableRouting() instanceof FlowDiverter specified) {
            addField(Messages.getString("ElementDiversion_FlowGage_L"), () -> Objects.toString(specified.getGageName(), ""), specified::setGageName);
        }
    }
}
