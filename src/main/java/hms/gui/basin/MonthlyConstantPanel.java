package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/** The baseflow tab of a subbasin with the constant monthly method (see BaseflowMethodPanel). */
@SuppressWarnings("serial")
public class MonthlyConstantPanel extends BaseflowMethodPanel {

    public MonthlyConstantPanel(Subbasin2 subbasin, Basin basin) {
        super(subbasin, basin, "January", "February", "March", "April", "May", "June", "July", "August",
                "September", "October", "November", "December");
    }
}
