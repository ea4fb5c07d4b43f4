package hms.terrain.zonal;

import hms.core.spatial.CoordinateTransformer;
import hms.core.spatial.SpatialReferenceUtils;
import hms.grid.io.GridReader;
import hms.terrain.raster.Grid;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Geometry;

/**
 * Zonal statistics of one grid, read through a GridReader, over a list of features: for each
 * feature, the mean of the first band's cells whose centres fall in the feature's geometry,
 * leaving out NaN and no-data cells. The features are given in the spatial reference set with
 * withSpatialReference (WKT) and are moved into the grid's system when the two differ. Results
 * come in the order of the features.
 */
public final class ZonalStatistics {

    private final List<ZonalFeature> features;
    private final String spatialReference;
    private final GridReader reader;

    private ZonalStatistics(Builder builder) {
        this.features = builder.features;
        this.spatialReference = builder.spatialReference;
        this.reader = builder.reader;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<ZonalResult> compute() {
        Grid grid = reader.getDefinition();
        String gridWkt = grid.getWkt();
        double noData = reader.getNoDataValue();
        boolean reproject = spatialReference != null && !spatialReference.isEmpty()
                && gridWkt != null && !gridWkt.isEmpty()
                && !SpatialReferenceUtils.crsEquals(spatialReference, gridWkt);
        List<ZonalResult> results = new ArrayList<>(features.size());
        for (ZonalFeature feature : features) {
            Geometry geometry = feature.getGeometry();
            if (reproject) {
                try (CoordinateTransformer transformer = CoordinateTransformer.builder()
                        .setSourceCrs(spatialReference)
                        .setTargetCrs(gridWkt)
                        .build()) {
                    geometry = transformer.transform(geometry);
                }
            }
            double sum = 0.0;
            int count = 0;
            for (int index : grid.getCellIndices(geometry)) {
                float value = reader.valueAt(1, index);
                if (Float.isNaN(value) || value == (float) noData) {
                    continue;
                }
                sum += value;
                count++;
            }
            results.add(new ZonalResult(feature.getName(), count == 0 ? Double.NaN : sum / count));
        }
        return results;
    }

    public static final class Builder {
        private List<ZonalFeature> features = new ArrayList<>();
        private String spatialReference;
        private GridReader reader;

        public Builder withFeatures(List<ZonalFeature> features) {
            this.features = features;
            return this;
        }

        public Builder withSpatialReference(String wkt) {
            this.spatialReference = wkt;
            return this;
        }

        public Builder withReader(GridReader reader) {
            this.reader = reader;
            return this;
        }

        public ZonalStatistics build() {
            return new ZonalStatistics(this);
        }
    }
}
