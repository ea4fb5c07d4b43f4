package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Reach;

/** The channel loss tab of a reach with the percolation loss method (see ChannelLossMethodPanel). */
@SuppressWarnings("serial")
public class PercolationPanel extends ChannelLossMethodPanel {

    public PercolationPanel(Reach reach, Basin basin) {
        super(reach, basin);
    }
}
