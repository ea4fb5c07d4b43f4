package hms.gis.layer;

import java.util.ArrayList;
import java.util.List;

import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;

/**
 * Reads the features of an OGR layer by feature id.
 */
public class OgrLayerReader {

    private final Layer layer;

    public OgrLayerReader(Layer layer) {
        this.layer = layer;
    }

    /** The ids of all features of the layer, in layer order. */
    public List<Long> getFeatureIds() {
        List<Long> ids = new ArrayList<>();
        Feature feature = layer.GetNextFeature();
        while (feature != null) {
            ids.add(feature.GetFID());
            feature.delete();
            feature = layer.GetNextFeature();
        }
        return ids;
    }

    public Feature getFeature(Long id) {
        return layer.GetFeature(id);
    }
}
