package hms.gui.results;

import hms.data.SeriesSources;

/**
 * Keeps a result graph in step with one source family: any change of the family's sources
 * schedules a rebuild of the graph on the Swing thread. dispose() stops listening.
 */
class SeriesListener implements Runnable {

    private final DataGraphPanel panel;
    private SeriesSources sources;

    SeriesListener(DataGraphPanel owner, SeriesSources sources, DataGraphPanel panel) {
        this.panel = panel;
        this.sources = sources;
        sources.addListener(this);
    }

    @Override
    public void run() {
        panel.refreshLater();
    }

    public void dispose() {
        if (sources != null) {
            sources.removeListener(this);
            sources = null;
        }
    }
}
