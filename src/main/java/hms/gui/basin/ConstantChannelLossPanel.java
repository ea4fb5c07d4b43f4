package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Reach;

/** The channel loss tab of a reach with the constant loss method (see ChannelLossMethodPanel). */
@SuppressWarnings("serial")
public class ConstantChannelLossPanel extends ChannelLossMethodPanel {

    public ConstantChannelLossPanel(Reach reach, Basin basin) {
        super(reach, basin);
    }
}
