package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/** The transform tab of a subbasin with the Snyder unit hydrograph transform (see TransformMethodPanel). */
@SuppressWarnings("serial")
public class SnyderPanel extends TransformMethodPanel {

    public SnyderPanel(Subbasin2 subbasin, Basin basin) {
        super(subbasin, basin);
    }
}
