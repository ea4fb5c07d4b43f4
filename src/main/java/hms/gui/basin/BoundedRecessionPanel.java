package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/** The baseflow tab of a subbasin with the bounded recession method (see BaseflowMethodPanel). */
@SuppressWarnings("serial")
public class BoundedRecessionPanel extends BaseflowMethodPanel {

    public BoundedRecessionPanel(Subbasin2 subbasin, Basin basin) {
        super(subbasin, basin, "Initial Discharge", "Initial Discharge Per Area", "Recession Factor",
                "January", "February", "March", "April", "May", "June", "July", "August",
                "September", "October", "November", "December");
    }
}
