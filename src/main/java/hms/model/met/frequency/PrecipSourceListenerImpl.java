package hms.model.met.frequency;

import hec.heclib.util.HecTime;

import hms.model.data.GridRecord;
import hms.model.data.ParameterTableAdapter;

/**
 * Watches the daily precipitation grid of a MetSim precipitation method; when the grid's data
 * change, the method's cached values are dropped.
 */
class PrecipSourceListenerImpl extends ParameterTableAdapter {

    private final MetSimPrecipMethod method;

    PrecipSourceListenerImpl(MetSimPrecipMethod method, GridRecord grid) {
        super(grid);
        this.method = method;
    }

    @Override
    public void onTimeChanged(HecTime time) {
        method.resetCache();
    }

    @Override
    public void onChanged() {
        method.resetCache();
    }
}
