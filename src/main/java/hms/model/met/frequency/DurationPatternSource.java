package hms.model.met.frequency;

import hec.heclib.util.HecTime;

import hms.model.data.DataSourceSubject;
import hms.model.data.PairedDataNode;

/**
 * Watches the annual pattern a MetSim precipitation method takes its storm duration from; when
 * the pattern's data change, the method's cached values are dropped.
 */
class DurationPatternSource extends PairedDataNode {

    private final MetSimPrecipMethod method;

    DurationPatternSource(MetSimPrecipMethod method, DataSourceSubject pattern) {
        super(pattern);
        this.method = method;
    }

    @Override
    public void onTimeChanged(HecTime time) {
        method.resetCache();
    }
}
