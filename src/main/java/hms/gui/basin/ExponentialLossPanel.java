package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/** The loss tab of a subbasin with the exponential loss method (see LossMethodPanel). */
@SuppressWarnings("serial")
public class ExponentialLossPanel extends LossMethodPanel {

    public ExponentialLossPanel(Subbasin2 subbasin, int part, Basin basin) {
        super(subbasin, part, basin);
        addParameterRows();
    }
}
