package hms.data;

import hms.model.data.DataCategory;
import hms.model.data.HmsTimeSeries;

import java.util.ArrayList;
import java.util.List;

/**
 * The result series of one computed element (of a run, trial, forecast or depth-area analysis),
 * in the unit system they were computed in. Series are filed under a data category; asking for
 * ALL returns every series.
 */
public class SeriesSource {

    private final int unitSystem;
    private final List<HmsTimeSeries> series = new ArrayList<HmsTimeSeries>();
    private final List<DataCategory> categories = new ArrayList<DataCategory>();

    public SeriesSource(int unitSystem) {
        this.unitSystem = unitSystem;
    }

    public int getUnitSystem() {
        return unitSystem;
    }

    public synchronized void addSeries(HmsTimeSeries ts, DataCategory category) {
        series.add(ts);
        categories.add(category);
    }

    public synchronized List<HmsTimeSeries> getSeries(DataCategory category) {
        List<HmsTimeSeries> out = new ArrayList<HmsTimeSeries>();
        for (int i = 0; i < series.size(); ++i) {
            if (category == DataCategory.ALL || categories.get(i) == category) {
                out.add(series.get(i));
            }
        }
        return out;
    }

    public List getTimeSeries(DataCategory category) {
        return getSeries(category);
    }
}
