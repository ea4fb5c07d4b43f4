package hms.gui.sediment;

/** Redraws one row of a sediment table on the event thread (the Fischer table's name). */
class IndexChangeTask extends RowRepainter {

    IndexChangeTask(SedimentTablePanel panel, int row) {
        super(panel, row);
    }
}
