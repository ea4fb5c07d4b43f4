package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/** The loss tab of a subbasin with the Smith Parlange loss method (see LossMethodPanel). */
@SuppressWarnings("serial")
public class SmithParlangePanel extends LossMethodPanel {

    public SmithParlangePanel(Subbasin2 subbasin, int part, Basin basin) {
        super(subbasin, part, basin);
        addParameterRows();
    }
}
