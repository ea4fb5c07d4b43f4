package hms.gui.sediment;

/** Repaints one row of a sediment table on the event thread, unless the table was disposed. */
class RowRepainter implements Runnable {

    private final SedimentTablePanel panel;
    private final int row;

    RowRepainter(SedimentTablePanel panel, int row) {
        this.panel = panel;
        this.row = row;
    }

    @Override
    public void run() {
        if (!panel.disposed) {
            panel.repaintRow(row);
        }
    }
}
