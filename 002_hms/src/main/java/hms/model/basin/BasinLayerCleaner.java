/*
 * When the basin changes, empties the subbasin statistics layer. In each flowpath and centroid
 * layer, it keeps only the features whose FID still appears in the subbasin2d layer.
 */
package hms.model.basin;

import java.util.Set;

class BasinLayerCleaner extends BasinListener {
    final BasinFileManager owner;
    
    BasinLayerCleaner(BasinFileManager abstracter, Basin basin) {
        super(basin);
        owner = abstracter;
    }
    
    @Override
    public void basinChanged() {
        // Read first, from subbasin2d, which this listener never edits.
        Set fids = owner.getFeatureIds("subbasin2d");

        owner.clearLayer("subbasin_statistics");
        owner.deleteFeaturesExcept("longest_flowpath", fids);
        owner.deleteFeaturesExcept("teneightyfive_flowpath", fids);
        owner.deleteFeaturesExcept("centroidal_flowpath", fids);
        owner.deleteFeaturesExcept("centroid", fids);
    }
}
