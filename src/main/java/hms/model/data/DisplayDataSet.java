package hms.model.data;

import hec.gfx2d.TimeSeriesDataSet;
import hec.io.TimeSeriesContainer;

import hms.gui.results.DataDisplayInfo;

/** A graphed time series together with the display info it was read for. */
public class DisplayDataSet extends TimeSeriesDataSet {

    private final DataDisplayInfo displayInfo;

    public DisplayDataSet(TimeSeriesContainer tsc, DataDisplayInfo displayInfo) {
        super(tsc);
        this.displayInfo = displayInfo;
    }

    public DataDisplayInfo getDisplayInfo() {
        return displayInfo;
    }
}
