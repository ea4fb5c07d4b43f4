/*
 * Watches one series and queues the toolbar's refreshLater when the series changes or is renamed,
 * through either naming callback. The event and the old name are not passed on, so the toolbar
 * only learns that it should refresh.
 */
package hms.gui.results.animation;

import hms.model.series.Series;
import hms.model.series.SeriesEvent;
import hms.model.series.SeriesListener;

class SeriesChangeListener extends SeriesListener {
    final AnimationToolbar owner;

    public SeriesChangeListener(AnimationToolbar owner, Series s) {
        super(s);
        this.owner = owner;
    }

    @Override
    public void onSeriesChanged(SeriesEvent event) {
        this.owner.refreshLater();
    }

    @Override
    public void onSeriesNameChanged(String oldName) {
        this.owner.refreshLater();
    }

    @Override
    public void onSeriesNamed(SeriesEvent event, String oldName) {
        this.owner.refreshLater();
    }
}
