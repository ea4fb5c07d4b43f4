package hms.gui.basin;

import hms.gui.editors.DiversionPanel;
import hms.model.basin.Basin;
import hms.model.basin.Diversion;

/**
 * The divert tab of a diversion with the inflow-diversion method: the inflow-diversion table
 * chosen for it (the diversion table panel).
 */
@SuppressWarnings("serial")
public class InflowDiversionPanel extends DivertMethodPanel {

    private final DiversionPanel table;

    public InflowDiversionPanel(Diversion diversion, Basin basin) {
        super(diversion, basin);
        table = new DiversionPanel(diversion, basin);
        addPanel(table);
        addApply(table::applyChanges, table::dispose);
    }

    /** The panel that chooses the table. */
    public DiversionPanel getTablePanel() {
        return table;
    }
}
