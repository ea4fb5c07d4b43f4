package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/** The transform tab of a subbasin with the S-graph transform (see TransformMethodPanel). */
@SuppressWarnings("serial")
public class SGraphPanel extends TransformMethodPanel {

    public SGraphPanel(Subbasin2 subbasin, Basin basin) {
        super(subbasin, basin);
    }
}
