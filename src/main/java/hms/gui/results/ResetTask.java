package hms.gui.results;

/**
 * Lays out and repaints a results graph on the Swing event thread (queued by
 * DataGraphPanel.repaintLater).
 */
class ResetTask implements Runnable {

    private final DataGraphPanel panel;

    ResetTask(DataGraphPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        this.panel.revalidate();
        this.panel.repaint();
    }
}
