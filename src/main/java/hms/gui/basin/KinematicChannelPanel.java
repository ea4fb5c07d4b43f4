package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/**
 * A kinematic wave transform tab of a subbasin: its main channel (part): length, slope, Manning's
 * n, bottom width and side slope of its trapezoid, see TransformMethodPanel.
 */
@SuppressWarnings("serial")
public class KinematicChannelPanel extends TransformMethodPanel {

    protected final int part;

    public KinematicChannelPanel(Subbasin2 subbasin, int part, Basin basin) {
        super(subbasin, basin);
        this.part = part;
        addKinematicFields("Channel Length", "Channel Slope", "Channel Manning's n", "Channel Width", "Channel Side Slope");
    }
}
