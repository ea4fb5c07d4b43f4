package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Diversion;

/** The sediment tab of a diversion with the specified load method (see DiversionSedimentPanel). */
@SuppressWarnings("serial")
public class SpecifiedLoadPanel extends DiversionSedimentPanel {

    public SpecifiedLoadPanel(Diversion diversion, Basin basin) {
        super(diversion, basin);
    }
}
