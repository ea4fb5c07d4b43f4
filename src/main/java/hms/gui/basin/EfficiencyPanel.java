package hms.gui.basin;

import hms.model.basin.Basin;
import hms.model.basin.Diversion;

/** The sediment tab of a diversion with the efficiency method (see DiversionSedimentPanel). */
@SuppressWarnings("serial")
public class EfficiencyPanel extends DiversionSedimentPanel {

    public EfficiencyPanel(Diversion diversion, Basin basin) {
        super(diversion, basin);
    }
}
