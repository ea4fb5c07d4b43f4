package hms.gui.results;

/**
 * Rebuilds a results graph on the Swing event thread (queued by DataGraphPanel.refreshLater).
 */
class RefreshTask implements Runnable {

    private final DataGraphPanel panel;

    RefreshTask(DataGraphPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        this.panel.rebuildGraph();
    }
}
