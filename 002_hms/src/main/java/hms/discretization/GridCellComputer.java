/*
 * Turns one sub-basin polygon and a flow-direction raster into square cells of a chosen size in a
 * target projection, each with a clipped area and an averaged travel length. computeGridCells
 * rasterizes the sub-basin as a mask, accumulates flow length over the flow-direction grid and
 * writes it into an in-memory GDAL dataset. It then crops that raster to the sub-basin's padded
 * extent and warps it to the target projection at cellSize with averaging. Each output pixel is
 * intersected with the reprojected sub-basin for its area, and cells whose length does not exceed
 * minLength are dropped. Listeners get one progress event at the end.
 */
package hms.discretization;

import hms.NativeLoader;
import hms.core.GeometryConverter;
import hms.grid.ByteRaster;
import hms.grid.GridDefinition;
import hms.grid.codec.GeometryRasterizer;
import hms.a.e.flow.FlowAccumulator;
import hms.core.spatial.CoordinateTransformer;
import hms.core.spatial.SpatialReferenceUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.WarpOptions;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.ogr;

/**
 * Computes grid cell length of travel and area.
 */
public class GridCellComputer {

    static {
        // Runs once at class initialization, so the native loading happens before any instance
        // reaches the GDAL and OGR calls below.
        NativeLoader.load();
    }

    private static final Logger logger = Logger.getLogger(GridCellComputer.class.getName());
    private final String subbasinName;
    private final byte[] wkb;
    private final String sourceSrs;
    private final double cellSize;
    private final String targetSrs;
    private final boolean detailed;
    private final double minLength;
    private final PropertyChangeSupport changeSupport;
    /**
     * Band 1 is read as flow directions, and its grid definition fixes the size, origin and
     * spacing of the intermediate rasters.
     */
    private final ByteRaster discretization;

    GridCellComputer(GridCellComputerBuilder builder) {
        subbasinName = builder.subbasinName;
        wkb = builder.wkb;
        sourceSrs = builder.sourceSrs;
        discretization = builder.discretization;
        cellSize = builder.cellSize;
        targetSrs = builder.targetSrs;
        detailed = builder.detailed;
        minLength = builder.minLength;
        changeSupport = new PropertyChangeSupport(this);
    }

    /**
     * Creates a new instance of {@link GridCellComputerBuilder}.
     *
     * @return {@link GridCellComputerBuilder}
     */
    public static GridCellComputerBuilder builder() {
        return new GridCellComputerBuilder();
    }

    /**
     * Computes grid cells for the sub-basin geometry.
     *
     * @return list of grid cells
     */
    public List computeGridCells() {
        var start = Instant.now();
        // Buffer(0.0) rebuilds the polygon from the WKB; this is the usual OGR idiom for getting a
        // valid polygon so the later Intersection calls succeed.
        var subbasin = ogr.CreateGeometryFromWkb(wkb).Buffer(0.0);
        var subbasinClone = subbasin.Clone();

        GridDefinition gridDefn = discretization.getGrid();
        final int nx = gridDefn.getNx();
        final int ny = gridDefn.getNy();
        final double dx = gridDefn.getDx();
        final double dy = gridDefn.getDy();
        final double x0 = gridDefn.getOriginX();
        final double y0 = gridDefn.getOriginY();

        // The mask is rasterized on the same grid as the flow directions so cell indices line up
        // during accumulation.
        var mask = GeometryRasterizer.newBuilder()
            .withGeometry(GeometryConverter.fromWkb(wkb))
            .withSrs(sourceSrs)
            .withGrid(gridDefn)
            .build()
            .rasterize();
        // One float per grid cell, nx per row, which the nx by ny WriteRaster call below relies
        // on.
        float[] cellLength = FlowAccumulator.builder()
            .setMask(mask)
            .setFlowDirections(discretization.getBand(1))
            .setColumns(nx)
            .setDx((float) gridDefn.getDx())
            .setDy((float) gridDefn.getDy())
            .build()
            .accumulate();

        // GDAL geotransform order is origin x, pixel width, row rotation, origin y, column
        // rotation, pixel height; dy goes in unchanged, so its sign sets the direction in which
        // rows advance.
        double[] gt = {x0, dx, 0.0, y0, 0.0, dy};
        Driver memDriver = gdal.GetDriverByName("MEM");
        var memDs = memDriver.Create("", nx, ny, 1, gdalconstConstants.GDT_Float32);
        memDriver.delete();
        memDs.SetGeoTransform(gt);
        Band memBand = memDs.GetRasterBand(1);
        memBand.WriteRaster(0, 0, nx, ny, cellLength);
        memDs.SetProjection(gridDefn.getCrs());
        memBand.FlushCache();
        memBand.delete();

        try (var transformer = CoordinateTransformer.builder()
            .source(sourceSrs)
            .target(targetSrs)
            .build()) {
            // The return value is ignored: from here on the envelope and the intersections treat
            // subbasin as being in targetSrs.
            transformer.transform(subbasin);
        }

        // OGR envelopes come as minX, maxX, minY, maxY, hence the index mapping below.
        var bbox = new double[4];
        subbasin.GetEnvelope(bbox);

        double subbasinMinX = bbox[0];
        double subbasinMaxY = bbox[3];
        double subbasinMaxX = bbox[1];
        double subbasinMinY = bbox[2];

        // Snaps the envelope outward to multiples of cellSize and adds one cell of margin. With
        // cellSize 2000 and minX 10500: floor(5.25)=5, so 10000 - 2000 = 8000; maxX 15200 gives
        // ceil(7.6)=8, so 16000 + 2000 = 18000. These bounds become the final warp extent, so
        // output pixel edges fall on cellSize multiples, as the index math in the loop requires.
        double srcminX = cellSize * Math.floor(subbasinMinX / cellSize) - cellSize;
        double srcmaxX = cellSize * Math.ceil(subbasinMaxX / cellSize) + cellSize;
        double srcminY = cellSize * Math.floor(subbasinMinY / cellSize) - cellSize;
        double srcmaxY = cellSize * Math.ceil(subbasinMaxY / cellSize) + cellSize;
        double absDy = Math.abs(dy);
        // Widens once more by one grid spacing, snapped to dx and |dy|. The absolute value is
        // needed because dy may be negative, which would swap floor and ceil.
        double dstminX = dx * Math.floor(srcminX / dx) - dx;
        double dstmaxX = dx * Math.ceil(srcmaxX / dx) + dx;
        double dstminY = absDy * Math.floor(srcminY / absDy) - absDy;
        double dstmaxY = absDy * Math.ceil(srcmaxY / absDy) + absDy;

        // 101 is a linear ring, 3 is a polygon.
        var extentRing = new Geometry(101);
        extentRing.AddPoint(dstminX, dstmaxY);
        extentRing.AddPoint(dstmaxX, dstmaxY);
        extentRing.AddPoint(dstmaxX, dstminY);
        extentRing.AddPoint(dstminX, dstminY);
        extentRing.AddPoint(dstminX, dstmaxY);
        var extentPolygon = new Geometry(3);
        extentPolygon.AddGeometry(extentRing);

        try (var transformer2 = CoordinateTransformer.builder()
            .source(targetSrs)
            .target(gridDefn.getCrs())
            .build()) {
            // After reprojection the rectangle may be skewed; its envelope still covers it, so the
            // crop keeps every fine cell the final warp needs.
            extentPolygon = transformer2.transform(extentPolygon);
        }

        var bbox2 = new double[4];
        extentPolygon.GetEnvelope(bbox2);

        // Snaps the envelope outward to the grid's cell edges, so the clip copies the cells as
        // they are instead of resampling them up to half a cell aside.
        bbox2[0] = x0 + dx * Math.floor((bbox2[0] - x0) / dx);
        bbox2[1] = x0 + dx * Math.ceil((bbox2[1] - x0) / dx);
        bbox2[2] = y0 + absDy * Math.floor((bbox2[2] - y0) / absDy);
        bbox2[3] = y0 + absDy * Math.ceil((bbox2[3] - y0) / absDy);

        // The first warp keeps the grid's CRS and resolution and only crops with -te (minX minY
        // maxX maxY), shrinking the whole-basin raster to the sub-basin's neighbourhood before
        // reprojection.
        var warpOptions = new Vector<String>();
        warpOptions.add("-of");
        warpOptions.add("MEM");
        warpOptions.add("-te");
        warpOptions.add(Double.toString(bbox2[0]));
        warpOptions.add(Double.toString(bbox2[2])); // MinY
        warpOptions.add(Double.toString(bbox2[1])); // MaxX
        warpOptions.add(Double.toString(bbox2[3])); // MaxY
        warpOptions.add("-tr");
        warpOptions.add(Double.toString(dx));
        warpOptions.add(Double.toString(absDy));
        var warpOptions2 = new WarpOptions(new Vector<>(warpOptions));
        var coarseCellLength = gdal.Warp("", new Dataset[]{memDs}, warpOptions2);
        coarseCellLength.FlushCache();
        // memDs is released only after Warp has produced the separate MEM dataset.
        memDs.delete();

        // The second warp reuses the option list. It reprojects from the grid CRS to targetSrs
        // over the cellSize-aligned extent, and "average" combines all fine cells falling in each
        // output cell. Source value 0 is nodata, so zero-valued fine cells are left out of each
        // average.
        warpOptions.clear();
        warpOptions.add("-of");
        warpOptions.add("MEM");
        warpOptions.add("-s_srs");
        warpOptions.add(gridDefn.getCrs());
        warpOptions.add("-t_srs");
        warpOptions.add(targetSrs);
        warpOptions.add("-te");
        warpOptions.add(Double.toString(srcminX));
        warpOptions.add(Double.toString(srcminY));
        warpOptions.add(Double.toString(srcmaxX));
        warpOptions.add(Double.toString(srcmaxY));
        warpOptions.add("-srcnodata");
        warpOptions.add("0");
        warpOptions.add("-tr");
        warpOptions.add(Double.toString(cellSize));
        warpOptions.add(Double.toString(cellSize));
        warpOptions.add("-r");
        warpOptions.add("average");
        warpOptions2 = new WarpOptions(new Vector<>(warpOptions));
        var cellLength2 = gdal.Warp("", new Dataset[]{coarseCellLength}, warpOptions2);
        cellLength2.FlushCache();
        coarseCellLength.delete();

        // cellHeight is the signed pixel height, which the gridCellY branch below handles.
        double[] newGeoTransform = cellLength2.GetGeoTransform();
        double cellWidth = newGeoTransform[1];
        double cellHeight = newGeoTransform[5];
        double x = newGeoTransform[0];
        double y = newGeoTransform[3];
        int columns = cellLength2.GetRasterXSize();
        int rows = cellLength2.GetRasterYSize();
        Band inputBand = cellLength2.GetRasterBand(1);
        float[] averageLength = new float[columns * rows];
        // Read row-major, matching the running index in the loop.
        inputBand.ReadRaster(0, 0, columns, rows, averageLength);
        cellLength2.delete();
        inputBand.delete();

        // srcEpsg is stored only in detailed records.
        int srcEpsg = SpatialReferenceUtils.getSrid(targetSrs);
        // Ratio of the two CRSs' getUnitsPerMeter values; when both are in metres it is 1.0 and a
        // length of 1500 becomes 1500 × 1.0 × 0.001 = 1.5.
        double lengthScaleFactor =  SpatialReferenceUtils.getUnitsPerMeter(gridDefn.getCrs()) /
            SpatialReferenceUtils.getUnitsPerMeter(targetSrs);

        // Running offset into averageLength; because rows form the outer loop it always equals row
        // * columns + column.
        AtomicInteger index = new AtomicInteger();
        var cells = new ArrayList<GridCell>();
        try (var transformer2 = CoordinateTransformer.builder()
            .source(targetSrs)
            .targetDefault()
            .build()) {
            for (int row = 0; row < rows; row++) { // Rows are y direction.
                for (int column = 0; column < columns; column++) { // Columns are x direction.
                    // Round to fix rounding errors. Division completes pixel index.
                    var gridCellX = (int) (Math.round(x + column * cellWidth) / cellSize);
                    int gridCellY;
                    // Both branches index the pixel's southern edge. With y = 20000, cellHeight
                    // -2000 and row 0: 18000 / 2000 = 9, so the cell spans 18000 to 20000.
                    if (cellHeight < 0.0) {
                        gridCellY = (int) (Math.round(y + (row + 1) * cellHeight) / cellSize);
                    } else {
                        gridCellY = (int) (Math.round(y + row * cellHeight) / cellSize);
                    }
                    var length = averageLength[index.getAndIncrement()] * lengthScaleFactor * 0.001;
                    // Rebuilds the cell square from its indices so its edges lie exactly on
                    // cellSize multiples in targetSrs units.
                    var w = cellSize * gridCellX;
                    var e = w + cellSize;
                    var s = cellSize * gridCellY;
                    var n = s + cellSize;
                    var cellBox = new Geometry(101);
                    cellBox.AddPoint(w, s);
                    cellBox.AddPoint(w, n);
                    cellBox.AddPoint(e, n);
                    cellBox.AddPoint(e, s);
                    cellBox.AddPoint(w, s);
                    var gridCellGeometry = new Geometry(3);
                    gridCellGeometry.AddGeometry(cellBox);
                    Geometry area = gridCellGeometry.Intersection(subbasin);
                    // For metre units the factor gives square kilometres: a 2000 m cell fully
                    // inside gives 4,000,000 × 0.000001 = 4.0.
                    var areaSqKm = 0.000001 * area.Area();
                    // The check passes zero, so cells that miss the sub-basin are kept with area
                    // 0; only a NaN area skips the cell.
                    if (!(areaSqKm >= 0.0)) {
                        continue;
                    }
                    // Detailed records add the centroid in the transformer's default CRS, the
                    // clipped geometry as WKB and the SRS, besides the fields of GridCell2.
                    if (detailed) {
                        var centroid1 = area.Centroid();
                        final double[] first = transformer2.transformPoint(
                            centroid1.GetX(),
                            centroid1.GetY());
                        final double centroidY = first[1];
                        final double centroidX = first[0];
                        // Forcing a multipolygon gives every stored WKB the same geometry type,
                        // even when the intersection is a single polygon.
                        area = ogr.ForceToMultiPolygon(area);
                        byte[] geomWkb = area.ExportToWkb();
                        var cell = CellRecord.builder()
                            .setId(subbasinName)
                            .setColumn(gridCellX)
                            .setRow(gridCellY)
                            .setArea(areaSqKm)
                            .setElevation(length)
                            .setDepth(cellSize)
                            .setWkb(geomWkb)
                            .setSpatialRefCode(srcEpsg)
                            .setWkt(targetSrs)
                            .setY(centroidY)
                            .setX(centroidX)
                            .build();
                        cells.add(cell);
                    } else {
                        var cell = GridCell2.builder()
                            .setId(subbasinName)
                            .setColumn(gridCellX)
                            .setRow(gridCellY)
                            .setArea(areaSqKm)
                            .setLength(length)
                            .build();
                        cells.add(cell);
                    }
                }
            }
        }
        // Frees the native OGR geometries only after the loop, which still reads subbasin in every
        // Intersection call.
        subbasin.delete();
        subbasinClone.delete();
        // Progress goes straight from 0 to 100 once all the work is done.
        changeSupport.firePropertyChange("progress", 0, 100);
        var finish = Instant.now();
        logger.info(() -> "Computed grid cell travel length and area for " + subbasinName + ": "
            + Duration.between(start, finish).toMillis() + " ms");
        // The comparison is strict: with minLength 0, every cell whose averaged length is 0 is
        // removed.
        return cells.stream().filter(cell -> cell.getElevation() > minLength).collect(Collectors.toList());
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }
}
