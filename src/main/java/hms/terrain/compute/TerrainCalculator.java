package hms.terrain.compute;

import hms.core.spatial.CoordinateTransformer;
import hms.core.spatial.SpatialReferenceUtils;
import hms.grid.io.GridReader;
import hms.terrain.geometry.shape.BasinGeometry;
import hms.terrain.raster.Grid;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.prep.PreparedGeometry;
import org.locationtech.jts.geom.prep.PreparedGeometryFactory;

/**
 * Summarises a grid over subbasins: for each subbasin, its geometry (taken from the spec by feature
 * id and brought into the grid's coordinate system) selects the cells whose centres lie in it, and
 * the result is the mean of those cells' values, leaving out no-data, NaN and the float and -9999
 * no-data markers. Listeners get "progress" events, integer percentages from 0 to 100, as each
 * subbasin is done.
 */
public final class TerrainCalculator {

    private final List<SubbasinInput> subbasins;
    private final BasinGeometry.Spec spec;
    private final GridReader grid;
    private final PropertyChangeSupport changeSupport;

    TerrainCalculator(Builder builder) {
        this.subbasins = builder.subbasins;
        this.spec = builder.spec;
        this.grid = builder.grid;
        this.changeSupport = new PropertyChangeSupport(this);
    }

    public static Builder builder() {
        return new Builder();
    }

    public void addListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /** One result per subbasin, in the order of the subbasins; a subbasin without geometry is left out. */
    public List<TerrainResult> compute() {
        Grid definition = grid.getDefinition();
        String gridWkt = definition.getCrs();
        String shapeWkt = spec.getWkt();
        boolean reproject = shapeWkt != null && gridWkt != null && !shapeWkt.isEmpty() && !gridWkt.isEmpty()
                && !SpatialReferenceUtils.crsEquals(shapeWkt, gridWkt);

        List<TerrainResult> results = new ArrayList<>();
        CoordinateTransformer transformer = reproject
                ? CoordinateTransformer.builder().setSourceCrs(shapeWkt).setTargetCrs(gridWkt).build()
                : null;
        try {
            int total = subbasins.size();
            int done = 0;
            for (SubbasinInput subbasin : subbasins) {
                Geometry geometry = spec.getGeometry(subbasin.getId());
                if (geometry != null) {
                    if (transformer != null) {
                        geometry = transformer.transform(geometry);
                    }
                    results.add(new TerrainResult(subbasin.getName(), mean(definition, geometry)));
                }
                int before = (int) ((float) done / total * 100);
                done++;
                int after = (int) ((float) done / total * 100);
                changeSupport.firePropertyChange("progress", before, after);
            }
        } finally {
            if (transformer != null) {
                transformer.close();
            }
        }
        return results;
    }

    /** The mean of the valid cells whose centres lie in the geometry; NaN when there are none. */
    private double mean(Grid definition, Geometry geometry) {
        Envelope envelope = geometry.getEnvelopeInternal();
        double width = definition.getCellWidth();
        double height = definition.getCellHeight();
        // Cell range covering the envelope; the signed sizes give the order of the bounds.
        int c0 = (int) Math.floor((envelope.getMinX() - definition.getOriginX()) / width);
        int c1 = (int) Math.floor((envelope.getMaxX() - definition.getOriginX()) / width);
        int r0 = (int) Math.floor((envelope.getMinY() - definition.getOriginY()) / height);
        int r1 = (int) Math.floor((envelope.getMaxY() - definition.getOriginY()) / height);
        int columnFrom = Math.max(0, Math.min(c0, c1));
        int columnTo = Math.min(definition.getColumns() - 1, Math.max(c0, c1));
        int rowFrom = Math.max(0, Math.min(r0, r1));
        int rowTo = Math.min(definition.getRows() - 1, Math.max(r0, r1));

        PreparedGeometry prepared = PreparedGeometryFactory.prepare(geometry);
        GeometryFactory factory = geometry.getFactory();
        double noData = grid.getNoDataValue();
        double sum = 0.0;
        int count = 0;
        for (int row = rowFrom; row <= rowTo; row++) {
            for (int column = columnFrom; column <= columnTo; column++) {
                int index = row * definition.getColumns() + column;
                Coordinate centre = definition.coordinateAt(index);
                if (!prepared.contains(factory.createPoint(centre))) {
                    continue;
                }
                float value = grid.valueAt(index);
                if (Float.isNaN(value) || value == (float) noData || value == -Float.MAX_VALUE || value == -9999f) {
                    continue;
                }
                sum += value;
                count++;
            }
        }
        return count == 0 ? Double.NaN : sum / count;
    }

    public static final class Builder {

        List<SubbasinInput> subbasins = new ArrayList<>();
        BasinGeometry.Spec spec;
        GridReader grid;

        public Builder setSubbasins(List<SubbasinInput> subbasins) {
            this.subbasins = subbasins;
            return this;
        }

        /** The coordinate system and geometries of the subbasins' layer. */
        public Builder setSpec(BasinGeometry.Spec spec) {
            this.spec = spec;
            return this;
        }

        public Builder setGrid(GridReader grid) {
            this.grid = grid;
            return this;
        }

        public TerrainCalculator build() {
            return new TerrainCalculator(this);
        }
    }
}
