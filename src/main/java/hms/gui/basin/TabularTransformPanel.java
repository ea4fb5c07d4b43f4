package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/** The transform tab of a subbasin with the user-specified unit hydrograph transform (see TransformMethodPanel). */
@SuppressWarnings("serial")
public class TabularTransformPanel extends TransformMethodPanel {

    public TabularTransformPanel(Subbasin2 subbasin, Basin basin) {
        super(subbasin, basin);
    }
}
