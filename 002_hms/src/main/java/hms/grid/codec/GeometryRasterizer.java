/*
 * Turns a JTS geometry into a byte mask aligned with a GridDefinition, using GDAL. A builder
 * collects the grid, the geometry and the geometry's SRS. rasterize reprojects the geometry into
 * the grid's CRS when the two differ, and stores it as the single feature of an in-memory OGR
 * layer. It then burns value 1 into a one-band Byte MEM raster of nx by ny cells and reads that
 * band back row by row. The static invert and intersect helpers combine such masks cell by cell.
 */
package hms.grid.codec;

import hms.NativeLoader;
import hms.core.GeometryConverter;
import hms.grid.GridDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.CoordinateTransformation;
import org.gdal.osr.SpatialReference;
import org.gdal.osr.osr;
import org.locationtech.jts.geom.Geometry;

public class GeometryRasterizer {

    static {
        // Runs when the class is first initialized, so NativeLoader.load() has run before any GDAL
        // call made here.
        NativeLoader.load();
    }

    private final GridDefinition grid;
    private final Geometry geometry;
    private final String srs;

    /**
     * Package-private: instances come from GeometryRasterizerBuilder.build, which passes its three
     * fields straight through.
     */
    GeometryRasterizer(GeometryRasterizerBuilder builder) {
        this.grid = builder.grid;
        this.geometry = builder.geometry;
        this.srs = builder.srs;
    }

    public static GeometryRasterizerBuilder newBuilder() {
        return new GeometryRasterizerBuilder();
    }

    /**
     * Burns the geometry into a single band byte mask on the grid (1 where covered).
     */
    public byte[] rasterize() {
        String wkt = grid.getCrs();
        SpatialReference toSR = new SpatialReference(wkt);
        SpatialReference fromSR = new SpatialReference(srs);
        org.gdal.ogr.Geometry src = GeometryConverter.toGdal(geometry);

        // IsSame returns 1 for equivalent references, so a transformation is created only when the
        // geometry's SRS differs from the grid's CRS; Transform changes src in place.
        if (!(fromSR.IsSame(toSR) == 1)) {
            CoordinateTransformation transformation = osr.CreateCoordinateTransformation(fromSR, toSR);
            src.Transform(transformation);
            transformation.delete();
        }

        final Driver driver = ogr.GetDriverByName("Memory");
        final DataSource dataSource = driver.CreateDataSource("");
        String layerName = "";

        // Configure Layer
        Layer layer = dataSource.CreateLayer(layerName, toSR, src.GetGeometryType());

        // Add Feature to Layer
        Feature feature = new Feature(layer.GetLayerDefn());
        feature.SetGeometry(src);
        layer.CreateFeature(feature);

        dataSource.FlushCache();

        double ulx = grid.getOriginX();
        double uly = grid.getOriginY();
        double lrx = grid.getMaxX();
        double lry = grid.getMaxY();
        double dx = grid.getDx();
        double dy = grid.getDy();
        int nx = grid.getNx();
        int ny = grid.getNy();
        String crs = grid.getCrs();

        // North-up geotransform with no rotation terms: the corner of cell (col, row) sits at ulx
        // + col*dx, uly + row*dy, so a negative dy steps rows downward.
        double[] transform = new double[]{ulx, dx, 0, uly, 0, dy};

        // The output format, target extent and resolution are passed to RasterizeLayer as
        // command-style options, next to the geotransform already set on destDS.
        List<String> options = new ArrayList<>();
        options.add("-of");
        options.add("MEM");

        options.add("-te");
        options.add(Double.toString(ulx));
        options.add(Double.toString(lry));
        options.add(Double.toString(lrx));
        options.add(Double.toString(uly));

        options.add("-tr");
        options.add(Double.toString(dx));
        options.add(Double.toString(dy));

        Dataset destDS = gdal.GetDriverByName("MEM").Create("", nx, ny, 1, gdalconstConstants.GDT_Byte);
        destDS.SetGeoTransform(transform);
        destDS.SetProjection(crs);

        int[] bands = new int[]{1};
        double[] burns = new double[]{1};
        // Burns value 1 into band 1 of destDS on the cells the layer's geometry falls on.
        gdal.RasterizeLayer(destDS, bands, layer, burns, new Vector(options));

        Band rasterBand = destDS.GetRasterBand(1);
        // GDAL returns the band in row-major order, top row first, so cell (col, row) is at index
        // row * nx + col.
        byte[] cellData = new byte[nx * ny];
        rasterBand.ReadRaster(0, 0, nx, ny, cellData);

        // The native objects are released before returning; cellData is a Java array filled by
        // ReadRaster, so it stays usable afterwards.
        fromSR.delete();

        feature.delete();
        toSR.delete();
        dataSource.delete();
        layer.delete();
        destDS.delete();
        rasterBand.delete();

        return cellData;
    }

    /**
     * Maps 0 to 1 and every other value to 0, so {0,1,2} becomes {1,0,0}; the input array is not
     * modified.
     */
    public static byte[] invert(byte[] boolbytes) {
        byte[] myInvert = new byte[boolbytes.length];
        for (int i = 0; i < boolbytes.length; i++) {
            if (boolbytes[i] == 0) {
                myInvert[i] = 1;
            } else {
                myInvert[i] = 0;
            }
        }
        return myInvert;
    }

    /**
     * A cell is 1 only when both inputs hold exactly 1: {1,1,0} and {1,0,1} give {1,0,0}. The
     * length follows bytes1, so a shorter bytes2 throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] intersect(byte[] bytes1, byte[] bytes2) {
        byte[] intersect = new byte[bytes1.length];

        for (int i = 0; i < bytes1.length; i++) {
            if (bytes1[i] == 1 && bytes2[i] == 1) {
                intersect[i] = 1;
            } else {
                intersect[i] = 0;
            }
        }

        return intersect;
    }

}
