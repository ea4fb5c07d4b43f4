package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Diversion;

/** The divert tab of a diversion with the lateral weir method (see DivertMethodPanel). */
@SuppressWarnings("serial")
public class LateralWeirPanel extends DivertMethodPanel {

    public LateralWeirPanel(Diversion diversion, Basin basin) {
        super(diversion, basin);
    }
}
