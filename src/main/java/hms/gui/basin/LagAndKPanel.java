package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Reach;

/** The routing tab of a reach with the lag and K method (see ReachRoutePanel). */
@SuppressWarnings("serial")
public class LagAndKPanel extends ReachRoutePanel {

    public LagAndKPanel(Reach reach, Basin basin) {
        super(reach, basin);
    }
}
