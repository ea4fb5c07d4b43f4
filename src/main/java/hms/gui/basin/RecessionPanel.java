package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/** The baseflow tab of a subbasin with the recession method (see BaseflowMethodPanel). */
@SuppressWarnings("serial")
public class RecessionPanel extends BaseflowMethodPanel {

    public RecessionPanel(Subbasin2 subbasin, Basin basin) {
        super(subbasin, basin, "Initial Discharge", "Initial Discharge Per Area", "Recession Factor", "Threshold Flow", "Ratio to Peak");
    }
}
