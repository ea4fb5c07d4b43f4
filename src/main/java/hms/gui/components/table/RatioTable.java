package hms.gui.components.table;

import hms.gui.table.model.SedimentTableModel;

/**
 * The table of the ratio, sediment and storm-pattern editors, over a {@link SedimentTableModel}.
 */
public class RatioTable extends BasinTable {

    public RatioTable(SedimentTableModel model) {
        super(model);
        setCellSelectionEnabled(true);
    }
}
