package hms.zonalstats;

import hms.grid.DoubleRaster;

import java.util.List;

public class SubbasinStatsTaskBuilder {

    DoubleRaster source;
    List subbasins;
    String crs;

    /**
     * @param source raster data source
     * @return this builder
     */
    public SubbasinStatsTaskBuilder setSource(DoubleRaster source) {
        this.source = source;
        return this;
    }

    /**
     * @param subbasins list of subbasins to get statistics for
     * @return this builder
     */
    public SubbasinStatsTaskBuilder setSubbasins(List subbasins) {
        this.subbasins = subbasins;
        return this;
    }

    /**
     * @param crs coordinate reference system
     * @return this builder
     */
    public SubbasinStatsTaskBuilder setCrs(String crs) {
        // Source CRS of the subbasin geometries. They are reprojected from it to the raster grid's
        // CRS.
        this.crs = crs;
        return this;
    }

    /**
     * No checks are done. A null source or subbasins fails later, inside clipSubbasins().
     */
    public SubbasinStatsTask build() {
        return new SubbasinStatsTask(this);
    }
}
