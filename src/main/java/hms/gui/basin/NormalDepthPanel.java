package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Reach;

/** The routing tab of a reach with the normal depth method (see ReachRoutePanel). */
@SuppressWarnings("serial")
public class NormalDepthPanel extends ReachRoutePanel {

    public NormalDepthPanel(Reach reach, Basin basin) {
        super(reach, basin);
    }
}
