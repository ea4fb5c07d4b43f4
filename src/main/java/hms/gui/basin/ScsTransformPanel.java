package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/** The transform tab of a subbasin with the SCS unit hydrograph transform (see TransformMethodPanel). */
@SuppressWarnings("serial")
public class ScsTransformPanel extends TransformMethodPanel {

    public ScsTransformPanel(Subbasin2 subbasin, Basin basin) {
        super(subbasin, basin);
    }
}
