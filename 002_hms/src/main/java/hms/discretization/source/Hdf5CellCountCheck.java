/*
 * Tests whether the HDF5 2D flow area named by the subbasin has exactly one travel-length value
 * per cell with at least two face points. The file is opened read-only in the constructor and
 * closed in the finally block of matches(); any exception there, including one caused by a failed
 * open that left fileFormat null, is logged and gives false.
 */
package hms.discretization.source;

import hdf.object.FileFormat;
import hdf.object.ScalarDS;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks that the number of travel length entries equals the number of cells with at least two face points.
 */
public class Hdf5CellCountCheck extends SubbasinFileQuery {
    private static final Logger logger = Logger.getLogger(Hdf5CellCountCheck.class.getName());
    private FileFormat fileFormat;

    Hdf5CellCountCheck(SubbasinFileQueryBuilder builder) {
        super(builder);
        var hdf5Format = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
        try {
            this.fileFormat = hdf5Format.createInstance(path, FileFormat.READ);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
    }

    @Override
    public boolean matches() {
        try {

            String travelLengthPath = "/Geometry/2D Flow Areas/" + subbasin
                    + "/Cells Travel Length";
            // Without a travel-length dataset there is nothing to compare, so the area does not
            // match.
            if (fileFormat.get(travelLengthPath) == null) {
                return false;
            }
            var travelLengthDs = (ScalarDS) fileFormat.get(travelLengthPath);
            double[] data = (double[]) travelLengthDs.getData();
            int nelem = data.length;

            String facePointIndexesPath = "/Geometry/2D Flow Areas/" + subbasin
                    + "/Cells FacePoint Indexes";
            var pointIndexesDs = (ScalarDS) fileFormat.get(facePointIndexesPath);
            int[] pointIndexes = (int[]) pointIndexesDs.getData();
            // The index dataset is a two-dimensional table with one row per cell and ncol slots,
            // delivered as a flat row-major array.
            long[] pidDims = pointIndexesDs.getDims();
            int nrow = (int) pidDims[0];
            int ncol = (int) pidDims[1];

            Map<Integer, int[]> cellFacePoints = new HashMap<>();

            for (int i = 0; i < nrow; i++) {
                cellFacePoints.put(i, new int[ncol]);
            }

            for (int i = 0; i < nrow; i++) {
                for (int j = 0; j < ncol; j++) {
                    // Row-major unpacking: with ncol 4, row 2 takes flat positions 8 to 11.
                    cellFacePoints.get(i)[j] = pointIndexes[j + ncol * i];
                }
            }

            String facePointsPath = "/Geometry/2D Flow Areas/" + subbasin
                    + "/FacePoints Coordinate";
            var facePointsDs = (ScalarDS) fileFormat.get(facePointsPath);
            double[] facePoints = (double[]) facePointsDs.getData();

            // Coordinates arrive as interleaved x,y pairs, so point i sits at 2i and 2i+1; 10
            // values give 5 points.
            int nptrow = facePoints.length / 2;
            Map<Integer, double[]> xyFacePoints = new HashMap<>();
            for (int i = 0; i < nptrow; i++) {
                xyFacePoints.put(i, new double[2]);
            }

            for (int i = 0; i < nptrow; i++) {
                var xyPoints = xyFacePoints.get(i);
                xyPoints[0] = facePoints[2 * i];
                xyPoints[1] = facePoints[2 * i + 1];
            }

            int numValidCells = 0;
            for (int row = 0; row < nrow; row++) {
                var pointIndex = cellFacePoints.get(row);
                int numFacePoints = 0;
                for (int n : pointIndex) {
                    // Negative indexes are not counted as face points; a row of 3, 7, -1, -1 has
                    // two and is a valid cell.
                    if (n >= 0) {
                        numFacePoints++;
                    }
                }

                if (numFacePoints >= 2) {
                    numValidCells++;
                }
            }

            // For example, 120 travel lengths against 120 valid cells match; 119 would not.
            return nelem == numValidCells;
        } catch (Exception e) {
            logger.log(Level.SEVERE, e, e::getMessage);
            return false;
        } finally {
            if (fileFormat != null)
                try {
                    fileFormat.close();
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e, e::getMessage);
                }
        }
    }
}
