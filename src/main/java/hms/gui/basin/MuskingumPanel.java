package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Reach;

/** The routing tab of a reach with the Muskingum method (see ReachRoutePanel). */
@SuppressWarnings("serial")
public class MuskingumPanel extends ReachRoutePanel {

    public MuskingumPanel(Reach reach, Basin basin) {
        super(reach, basin);
    }
}
