package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

/** The loss tab of a subbasin with the layered Green and Ampt loss method (see LossMethodPanel). */
@SuppressWarnings("serial")
public class LayeredGreenAmptPanel extends LossMethodPanel {

    public LayeredGreenAmptPanel(Subbasin2 subbasin, int part, Basin basin) {
        super(subbasin, part, basin);
        addParameterRows();
    }
}
