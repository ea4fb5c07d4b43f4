package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Diversion;

/** The divert tab of a diversion with the pump station method (see DivertMethodPanel). */
@SuppressWarnings("serial")
public class PumpPanel extends DivertMethodPanel {

    public PumpPanel(Diversion diversion, Basin basin) {
        super(diversion, basin);
    }
}
