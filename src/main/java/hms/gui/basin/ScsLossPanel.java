package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/** The loss tab of a subbasin with the SCS curve number loss method (see LossMethodPanel). */
@SuppressWarnings("serial")
public class ScsLossPanel extends LossMethodPanel {

    public ScsLossPanel(Subbasin2 subbasin, int part, Basin basin) {
        super(subbasin, part, basin);
        addParameterRows();
    }
}
