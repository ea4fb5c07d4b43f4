package hms.gui.sediment;

/** Redraws one row of a sediment table on the event thread (the SWAT table's name). */
class RowRefreshTask extends RowRepainter {

    RowRefreshTask(SedimentTablePanel panel, int row) {
        super(panel, row);
    }
}
