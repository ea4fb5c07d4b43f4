package hms.model.met.frequency;

import hms.model.basin.BasinModel;
import hms.model.met.MetDataset;

import java.util.ArrayList;
import java.util.List;

/**
 * What a precipitation method computes for: the basin model its met model is applied to and the
 * subbasin datasets of that basin. The method's computations are made in it.
 */
public class PrecipContext {
    private BasinModel basinModel;
    private final List<MetDataset> datasets = new ArrayList<>();

    public BasinModel getBasinModel() {
        return basinModel;
    }

    public void setBasinModel(BasinModel basinModel) {
        this.basinModel = basinModel;
    }

    /** The subbasin datasets, in the order they were given. */
    public List<MetDataset> getDatasets() {
        return datasets;
    }

    public void setDatasets(List<MetDataset> datasets) {
        this.datasets.clear();
        if (datasets != null) {
            this.datasets.addAll(datasets);
        }
    }
}
