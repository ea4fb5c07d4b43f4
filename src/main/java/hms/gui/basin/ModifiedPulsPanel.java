package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Reach;

/** The routing tab of a reach with the modified Puls method (see ReachRoutePanel). */
@SuppressWarnings("serial")
public class ModifiedPulsPanel extends ReachRoutePanel {

    public ModifiedPulsPanel(Reach reach, Basin basin) {
        super(reach, basin);
    }
}
