package hms.gui.basin.method.transform;

import hms.gui.basin.TransformMethodPanel;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/** The transform tab of a subbasin with the Clark or modified Clark unit hydrograph. */
@SuppressWarnings("serial")
public class ClarkTransformPanel extends TransformMethodPanel {

    public ClarkTransformPanel(Subbasin2 subbasin, Basin basin) {
        super(subbasin, basin);
    }
}
