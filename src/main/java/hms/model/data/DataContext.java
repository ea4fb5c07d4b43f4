package hms.model.data;

/**
 * The data a copied met model computes with: a precipitation method copies each subbasin's
 * computation into a new met model with the context of that model's data. The methods take it
 * as given and pass it on; none reads it yet.
 */
public class DataContext {

    /**
     * The store series a model element's record writes to unless it is given one of its own: a
     * new series, which names no file until the record's paths and file are set.
     */
    public HmsTimeSeries getDefaultSeries() {
        return new HmsTimeSeries();
    }
}
