package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/** The baseflow tab of a subbasin with the linear reservoir method (see BaseflowMethodPanel). */
@SuppressWarnings("serial")
public class LinearReservoirPanel extends BaseflowMethodPanel {

    public LinearReservoirPanel(Subbasin2 subbasin, Basin basin) {
        super(subbasin, basin);
    }
}
