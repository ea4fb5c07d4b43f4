package hms.data;

import hms.model.data.HmsTimeSeries;

import java.util.ArrayList;
import java.util.List;

/** The output of an element's results: the element's name and its result series, as its source fills them. */
public class SeriesOutput {

    private String name;
    private final List<HmsTimeSeries> series = new ArrayList<HmsTimeSeries>();

    public SeriesOutput() {
    }

    void set(String name, List<HmsTimeSeries> series) {
        this.name = name;
        this.series.clear();
        this.series.addAll(series);
    }

    public String getName() {
        return name;
    }

    public List<HmsTimeSeries> getSeries() {
        return series;
    }
}
