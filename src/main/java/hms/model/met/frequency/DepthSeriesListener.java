package hms.model.met.frequency;

import hms.model.met.MetComponent;

/**
 * Base of the listeners attached to a frequency depth series; the series tells its attached
 * DepthObservers when its depths change.
 */
public class DepthSeriesListener extends MetComponent {

    public DepthSeriesListener(FrequencyDepthSeries series) {
        super(series);
    }
}
