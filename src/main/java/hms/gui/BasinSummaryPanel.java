package hms.gui;

import hms.model.basin.BasinModel;

/**
 * The basin panel at the foot of a basin table window: the basin's elements as a tree (the
 * {@link BasinTreePanel} of the other table windows).
 */
public class BasinSummaryPanel extends BasinTreePanel {

    public BasinSummaryPanel(BasinModel basin) {
        super(basin);
    }
}
