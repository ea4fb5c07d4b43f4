package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Reach;

/** The routing tab of a reach with the straddle stagger method (see ReachRoutePanel). */
@SuppressWarnings("serial")
public class StraddleStaggerPanel extends ReachRoutePanel {

    public StraddleStaggerPanel(Reach reach, Basin basin) {
        super(reach, basin);
    }
}
