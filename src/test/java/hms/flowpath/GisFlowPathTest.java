/*
 * Builds stream, flow-direction and elevation rasters on one 5 by 3 grid of 100-unit cells, runs
 * FlowPathJob on them, and reads the Shapefile back through GDAL to check the vertices of the
 * single line produced. The three cases cover a stream ending at a non-stream cell, one ending at
 * a cell with direction 0, and one whose head comes last in raster order.
 */
package hms.flowpath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import hms.a.e.raster.TiffWriter;
import hms.core.GeometryConverter;
import hms.core.spatial.ProjectionNames;
import hms.grid.FloatRaster;
import hms.grid.GridDefinition;

import java.nio.file.Path;

import org.gdal.ogr.DataSource;
import org.gdal.ogr.Feature;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

/**
 * Flow paths from stream, D8 direction and elevation GeoTIFFs to a Shapefile, as the GIS export
 * wizard runs FlowPathJob.
 */
class GisFlowPathTest {

    @TempDir
    Path dir;

    /**
     * Writes values as a one-band float GeoTIFF on the grid, with no-data -9999, and returns its
     * path. The writer is closed before the path is returned, so the job opens the file only after
     * writing ends.
     */
    private String tiff(String name, GridDefinition grid, float[] values) {
        String path = dir.resolve(name).toString();
        try (TiffWriter writer = TiffWriter.create(path)) {
            writer.write(FloatRaster.builder().setGrid(grid).setBands(1).setData(values).setNoData(-9999f).build());
        }
        return path;
    }

    @Test
    void streamCellsBecomeOneLineDownToTheFirstCellOffTheStream() {
        // 5 columns by 3 rows of 100 m cells; row 1 is a stream flowing east into column 4.
        GridDefinition grid = GridDefinition.builder().setOriginX(1000).setOriginY(2000)
                .setDx(100).setDy(-100).setNx(5).setNy(3).setCrs(ProjectionNames.toWkt(5070)).build();
        float[] streams = new float[15];
        float[] directions = new float[15];
        float[] elevations = new float[15];
        // Every cell drains south, and elevation falls by one per column eastward, from 50 at
        // column 0 to 46 at column 4. Row 1 is overwritten below.
        for (int i = 0; i < 15; i++) {
            directions[i] = 7; // south
            elevations[i] = 50 - i % 5;
        }
        // Row 1 occupies indices 5 to 9. Its cells point east, and only columns 0 to 3 are stream
        // cells, so column 4 is the first cell off the stream.
        for (int column = 0; column < 5; column++) {
            directions[5 + column] = 1; // east
            streams[5 + column] = column < 4 ? 1 : 0;
        }
        String shapefile = dir.resolve("flowpaths.shp").toString();

        FlowPathJob.builder()
                .setStreamPath(tiff("streams.tif", grid, streams))
                .setFlowDirectionPath(tiff("fdir.tif", grid, directions))
                .setElevationPath(tiff("dem.tif", grid, elevations))
                .setDestinationPath(shapefile)
                .build()
                .process();

        DataSource source = ogr.Open(shapefile);
        Layer layer = source.GetLayer(0);
        Feature feature = layer.GetNextFeature();
        Geometry line = GeometryConverter.fromGdal(feature.GetGeometryRef());
        // A second feature would mean the stream was split into more than one line.
        assertNull(layer.GetNextFeature());
        source.delete();

        // Cell centres lie at x = 1000 + 100 × column + 50, and row 1 sits at y = 2000 - 100 - 50
        // = 1850. That gives 1050 to 1350 for columns 0 to 3, and the last vertex, 1400, is the
        // edge shared with column 4.
        Coordinate[] points = line.getCoordinates();
        // Four cell centres along y = 1850 and the half-cell end at the edge of column 4.
        assertEquals(5, points.length);
        assertEquals(1050, points[0].x, 1e-9);
        assertEquals(1850, points[0].y, 1e-9);
        assertEquals(1350, points[3].x, 1e-9);
        assertEquals(1400, points[4].x, 1e-9);
        assertEquals(1850, points[4].y, 1e-9);
    }

    /** A stream ending in a stream cell with no flow direction (at the raster's edge) is still one line, to that cell's centre. */
    @Test
    void streamEndingInACellWithNoDirectionIsOneLine() {
        GridDefinition grid = GridDefinition.builder().setOriginX(1000).setOriginY(2000)
                .setDx(100).setDy(-100).setNx(5).setNy(3).setCrs(ProjectionNames.toWkt(5070)).build();
        float[] streams = new float[15];
        float[] directions = new float[15];
        float[] elevations = new float[15];
        for (int i = 0; i < 15; i++) {
            // For i = 9 (row 1, column 4) the nested choice yields 0, i = 5 to 8 yield 1, and
            // every other row gets 7.
            directions[i] = i / 5 != 1 ? 7 : i % 5 < 4 ? 1 : 0; // row 1 east, its last cell none
            elevations[i] = 50 - i % 5;
            streams[i] = i / 5 == 1 ? 1 : 0;
        }
        String shapefile = dir.resolve("edge.shp").toString();
        FlowPathJob.builder().setStreamPath(tiff("e-streams.tif", grid, streams))
                .setFlowDirectionPath(tiff("e-fdir.tif", grid, directions))
                .setElevationPath(tiff("e-dem.tif", grid, elevations)).setDestinationPath(shapefile).build().process();

        DataSource source = ogr.Open(shapefile);
        Layer layer = source.GetLayer(0);
        Feature feature = layer.GetNextFeature();
        // A missing feature becomes a count of 0 in the first assertion, so the failure reads as a
        // wrong count instead of a null pointer.
        Geometry line = feature == null ? null : GeometryConverter.fromGdal(feature.GetGeometryRef());
        source.delete();
        assertEquals(5, line == null ? 0 : line.getCoordinates().length);
        // The fifth vertex is column 4's centre: 1000 + 400 + 50 = 1450.
        assertEquals(1450, line.getCoordinates()[4].x, 1e-9);
    }

    /** A stream whose head comes last in the raster (flowing west) is still one line, walked from its head. */
    @Test
    void streamFlowingAgainstTheRasterOrderIsOneLine() {
        GridDefinition grid = GridDefinition.builder().setOriginX(1000).setOriginY(2000)
                .setDx(100).setDy(-100).setNx(5).setNy(3).setCrs(ProjectionNames.toWkt(5070)).build();
        float[] streams = new float[15];
        float[] directions = new float[15];
        float[] elevations = new float[15];
        for (int i = 0; i < 15; i++) {
            directions[i] = i / 5 == 1 ? 5 : 7; // row 1 west, the others south
            // Elevation now rises eastward, from 50 at column 0 to 54 at column 4, and row 1
            // points west. Columns 1 to 4 are stream, so the head is column 4 at i = 9, and column
            // 0 is the first cell off the stream.
            elevations[i] = 50 + i % 5;
            streams[i] = i / 5 == 1 && i % 5 > 0 ? 1 : 0;
        }
        String shapefile = dir.resolve("west.shp").toString();
        FlowPathJob.builder().setStreamPath(tiff("w-streams.tif", grid, streams))
                .setFlowDirectionPath(tiff("w-fdir.tif", grid, directions))
                .setElevationPath(tiff("w-dem.tif", grid, elevations)).setDestinationPath(shapefile).build().process();

        DataSource source = ogr.Open(shapefile);
        Layer layer = source.GetLayer(0);
        Geometry line = GeometryConverter.fromGdal(layer.GetNextFeature().GetGeometryRef());
        assertNull(layer.GetNextFeature());
        source.delete();
        assertEquals(5, line.getCoordinates().length);
        // The line starts at column 4's centre, 1450, passes 1350, 1250 and 1150, and ends at
        // 1100, the edge between columns 1 and 0.
        assertEquals(1450, line.getCoordinates()[0].x, 1e-9);
        assertEquals(1100, line.getCoordinates()[4].x, 1e-9);
    }
}
