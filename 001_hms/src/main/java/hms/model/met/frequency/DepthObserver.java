/*
 * Listener for a FrequencyDepthSeries whose onDepthsChanged hook does nothing unless a subclass
 * overrides it.
 */
package hms.model.met.frequency;

import hec.heclib.util.HecDoubleArray;

public class DepthObserver extends DepthSeriesListener {
    public DepthObserver(FrequencyDepthSeries series) {
        super(series);
    }

    public void onDepthsChanged(HecDoubleArray array) {
    }
}
