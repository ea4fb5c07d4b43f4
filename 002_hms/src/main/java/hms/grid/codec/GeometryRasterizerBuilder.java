/*
 * Collects the grid, geometry and source SRS for GeometryRasterizer; each with-method overwrites
 * one field and returns the same builder for chaining, and build performs no checks, so unset
 * fields reach the rasterizer as null.
 */
package hms.grid.codec;

import hms.grid.GridDefinition;

import org.locationtech.jts.geom.Geometry;

public class GeometryRasterizerBuilder {
    GridDefinition grid;
    Geometry geometry;
    String srs;

    public GeometryRasterizerBuilder withGrid(GridDefinition grid) {
        this.grid = grid;
        return this;
    }

    public GeometryRasterizerBuilder withGeometry(Geometry geometry) {
        this.geometry = geometry;
        return this;
    }

    public GeometryRasterizerBuilder withSrs(String srs) {
        this.srs = srs;
        return this;
    }

    public GeometryRasterizer build() {
        return new GeometryRasterizer(this);
    }
}
