package hms.terrain.process;

import java.util.logging.Level;
import java.util.logging.Logger;

import hms.grid.FloatRaster;
import hms.grid.io.DssGridBase;
import hms.grid.io.GeoTiffGridWriter;
import hms.terrain.raster.Grid;

/**
 * Computes the slope grids of an elevation grid: the west-east slope (rise per unit distance
 * towards the east), the north-south slope (rise towards the north) and the aspect (the compass
 * direction the slope faces, degrees clockwise from north; -1 on flat cells). Slopes use central
 * differences, one-sided at the grid edges and next to no-data cells.
 */
public class FlowRoutingRunner {

    private static final Logger LOGGER = Logger.getLogger(FlowRoutingRunner.class.getName());

    private static final float NO_DATA = -9999f;

    /** Writes the three grids; returns 0 on success, 1 on failure. */
    public int run(String elevationPath, String westEastPath, String northSouthPath, String aspectPath) {
        Grid grid;
        float[] z;
        float noData;
        try (DssGridBase source = DssGridBase.open(elevationPath)) {
            grid = source.getDefinition();
            FloatRaster raster = source.toFloatRaster();
            z = raster.getBand(1);
            noData = raster.getNoDataValue();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            return 1;
        }
        int columns = grid.getColumns();
        int rows = grid.getRows();
        // Row index grows southwards when the cell height is negative (north-up).
        double stepX = grid.getCellWidth();
        double stepY = grid.getCellHeight();
        try (GeoTiffGridWriter westEast = writer(westEastPath, grid);
                GeoTiffGridWriter northSouth = writer(northSouthPath, grid);
                GeoTiffGridWriter aspect = writer(aspectPath, grid)) {
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    int i = row * columns + column;
                    if (isEmpty(z[i], noData)) {
                        westEast.setValue(i, NO_DATA);
                        northSouth.setValue(i, NO_DATA);
                        aspect.setValue(i, NO_DATA);
                        continue;
                    }
                    double gx = gradient(z, noData, i, column > 0 ? i - 1 : -1,
                            column < columns - 1 ? i + 1 : -1, stepX);
                    // Along y (northwards): the next row lies stepY further in y.
                    double gy = gradient(z, noData, i, row > 0 ? i - columns : -1,
                            row < rows - 1 ? i + columns : -1, stepY);
                    westEast.setValue(i, (float) gx);
                    northSouth.setValue(i, (float) gy);
                    if (gx == 0 && gy == 0) {
                        aspect.setValue(i, -1f);
                    } else {
                        double degrees = Math.toDegrees(Math.atan2(-gx, -gy));
                        aspect.setValue(i, (float) (degrees < 0 ? degrees + 360 : degrees));
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            return 1;
        }
        return 0;
    }

    private static GeoTiffGridWriter writer(String path, Grid grid) {
        return GeoTiffGridWriter.builder().withPath(path).withGridDefinition(grid).withNoDataValue(NO_DATA).build();
    }

    private static boolean isEmpty(float value, float noData) {
        return Float.isNaN(value) || value == noData;
    }

    /**
     * dz per unit coordinate along an axis: previous and next are the neighbouring cell indices
     * (-1 where there is none), step the coordinate change from previous to this cell.
     */
    private static double gradient(float[] z, float noData, int i, int previous, int next, double step) {
        boolean hasPrevious = previous >= 0 && !isEmpty(z[previous], noData);
        boolean hasNext = next >= 0 && !isEmpty(z[next], noData);
        if (hasPrevious && hasNext) {
            return (z[next] - z[previous]) / (2 * step);
        }
        if (hasNext) {
            return (z[next] - z[i]) / step;
        }
        if (hasPrevious) {
            return (z[i] - z[previous]) / step;
        }
        return 0;
    }
}
