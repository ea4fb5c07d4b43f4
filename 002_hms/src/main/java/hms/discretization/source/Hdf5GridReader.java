/*
 * Builds geo-referenced cell records for each requested subbasin of an HDF5 geometry file. read()
 * takes the projection from the file attributes. For each subbasin it gets cell polygons from the
 * discretization layer through FeatureSource, a spacing value from the face attributes and travel
 * lengths from the open HDF5 file. It turns every polygon into a CellRecord keyed by its column
 * index, and the file opened in the constructor is closed in the finally block whether or not
 * reading succeeds.
 */
package hms.discretization.source;

import hdf.object.FileFormat;
import hdf.object.ScalarDS;

import hms.core.GeometryConverter;
import hms.discretization.CellRecord;
import hms.attribute.store.FeatureSource;
import hms.geometry.ParameterSet;
import hms.geometry.hdf.GeometryAttributeReader;
import hms.geometry.hdf.GeometryReader;
import hms.core.spatial.SpatialReferenceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.gdal.ogr.Geometry;
import org.gdal.osr.CoordinateTransformation;
import org.gdal.osr.SpatialReference;
import org.gdal.osr.osr;

/**
 * Implementation of the GridSource that reads grid cells from an HDF5 file
 */
public class Hdf5GridReader extends GridSource {
    private static final Logger logger = Logger.getLogger(Hdf5GridReader.class.getName());
    private FileFormat fileFormat;

    Hdf5GridReader(GridSourceBuilder builder) {
        super(builder);
        var hdf5Format = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
        try {
            this.fileFormat = hdf5Format.createInstance(this.path, FileFormat.READ);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
    }

    @Override
    public List read() {
        List cells = new ArrayList<>();

        try {

            final Map subbasinAttributes
                    = new GeometryAttributeReader(this.path).readFileAttributes();

            final String wkt = (String) subbasinAttributes.get("Projection");
            final int srid = SpatialReferenceUtils.getSrid(wkt);
            final double unitm = SpatialReferenceUtils.getLinearUnits(wkt);
            // Converts squared native units to square kilometres: with a foot unit of 0.3048 m the
            // factor is 9.290304e-8, so 1,000,000 square feet become about 0.0929 km².
            final double areaFactor = Math.pow(unitm, 2) * 1e-6;

            final var sourceCrs = new SpatialReference(wkt);
            final var targetCrs = sourceCrs.CloneGeogCS();
            // The transform runs from sourceCrs to the geographic CRS cloned from it; it is
            // applied to each cell centroid below.
            final CoordinateTransformation wgs84ToSrcCrs = osr.CreateCoordinateTransformation(sourceCrs, targetCrs);

            // subbasins must be non-null; a null set throws here, and the exception passes out
            // after the finally block closes the file.
            subbasins.forEach(subbasin -> {

                final Map<Long, byte[]> subbasinGeoms
                        = FeatureSource.newBuilder()
                            .setPath(path)
                            .setLayerName("discretization")
                            .setFilterValues(Set.of(subbasin))
                            .build()
                            .getGeometryBytes();

                final Map<String, ParameterSet> params = GeometryReader.createBuilder()
                        .withFileName(path)
                        .build()
                        .getFaceAttributes();
                // A subbasin missing from the face attributes gives null here, and the next line
                // then throws NullPointerException.
                final var paramSet = params.get(subbasin);

                // Product of the eighth and ninth values, made positive: 2 and -50 give 100.
                double spacing = Math.abs(paramSet.getEighthValue().value() * paramSet.getNinthValue().value());


                double[] trvlength = readTravelLengths(subbasin);

                subbasinGeoms.forEach((cellIdx, wkbGeom) -> {

                    final int columnIdx = Math.toIntExact(cellIdx);

                    // Cells keep NaN as travel length when the dataset is missing or could not be
                    // read.
                    double length = Double.NaN;

                    if (trvlength != null) {
                        length = trvlength[columnIdx];
                    }


                    final org.locationtech.jts.geom.Geometry jtsGeom = GeometryConverter.fromWkb(wkbGeom);

                    // The centroid is taken in the native CRS by JTS, then copied to a GDAL
                    // geometry so it can be transformed; the GDAL copy holds native memory and is
                    // deleted once X and Y are read.
                    final Geometry gdalGeom = GeometryConverter.toGdal(jtsGeom.getCentroid());
                    gdalGeom.Transform(wgs84ToSrcCrs);

                    final double centroidX = gdalGeom.GetX();
                    final double centroidY = gdalGeom.GetY();

                    gdalGeom.delete();

                    // Row is fixed at 0, so cells are told apart by subbasin and column; area goes
                    // in km², spacing in depth and travel length in elevation.
                    cells.add(CellRecord.builder()
                            .setId(subbasin)
                            .setColumn(columnIdx)
                            .setRow(0)
                            .setX(centroidX)
                            .setY(centroidY)
                            .setWkb(wkbGeom)
                            .setArea(jtsGeom.getArea() * areaFactor)
                            .setDepth(spacing)
                            .setSpatialRefCode(srid)
                            .setWkt(wkt)
                            .setElevation(length)
                            .build());
                });
            });

            sourceCrs.delete();
            targetCrs.delete();
            wgs84ToSrcCrs.delete();

        } finally {
            if (fileFormat != null) {
                try {
                    fileFormat.close();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e, e::getMessage);
                }
            }

        }

        return cells;
    }

    /**
     * Returns null both when the dataset is absent and when reading fails, so callers cannot tell
     * the two cases apart.
     */
    private double[] readTravelLengths(String subbasin) {

        try {
            String travelLengthPath = "/Geometry/2D Flow Areas/" + subbasin
                    + "/Cells Travel Length";
            var travelLengthDs = (ScalarDS) fileFormat.get(travelLengthPath);
            if (travelLengthDs == null) {
                return null;
            }
            return (double[]) travelLengthDs.getData();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
        return null;
    }
}
