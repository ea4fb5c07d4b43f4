package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Reach;

/** The routing tab of a reach with the Muskingum-Cunge method (see ReachRoutePanel). */
@SuppressWarnings("serial")
public class MuskingumCungePanel extends ReachRoutePanel {

    public MuskingumCungePanel(Reach reach, Basin basin) {
        super(reach, basin);
    }
}
