package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/**
 * A kinematic wave transform tab of a subbasin: its plane (part): length, slope, roughness and
 * percent of the area, see TransformMethodPanel.
 */
@SuppressWarnings("serial")
public class KinematicPlanePanel extends TransformMethodPanel {

    protected final int part;

    public KinematicPlanePanel(Subbasin2 subbasin, int part, Basin basin) {
        super(subbasin, basin);
        this.part = part;
        String plane = "Plane " + part + " ";
        addKinematicFields(plane + "Length", plane + "Slope", plane + "Roughness", plane + "Percent Area");
    }
}
