package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Reach;

/** The routing tab of a reach with the lag method (see ReachRoutePanel). */
@SuppressWarnings("serial")
public class LagPanel extends ReachRoutePanel {

    public LagPanel(Reach reach, Basin basin) {
        super(reach, basin);
    }
}
