package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/**
 * A kinematic wave transform tab of a subbasin: its subcollector (part 1) or collector (part 2),
 * edited by 003's collector panel (BasinCollectPanel).
 */
@SuppressWarnings("serial")
public class KinematicCollectorPanel extends BasinCollectPanel {

    protected final int part;

    public KinematicCollectorPanel(Subbasin2 subbasin, int part, Basin basin) {
        super(subbasin, part, basin);
        this.part = part;
    }
}
