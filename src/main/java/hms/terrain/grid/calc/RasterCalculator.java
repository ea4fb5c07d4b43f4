/*
 * Setters fill the fields, build checks that the required ones are set, and execute opens both
 * inputs. It reads each whole grid as floats, walks every cell index of the definition and writes
 * one value per cell to the GeoTIFF writer.
 */
package hms.terrain.grid.calc;

import java.util.logging.Level;
import java.util.logging.Logger;

import hms.grid.io.DssGridBase;
import hms.grid.io.GeoTiffGridWriter;
import hms.terrain.raster.Grid;

/**
 * Combines two grids on the same definition cell by cell into an output GeoTIFF. A cell that is
 * no-data in either input, or whose result is within the tolerance of zero, is written as no-data,
 * so a difference grid keeps only the cells that changed.
 */
public class RasterCalculator {

    private static final Logger LOGGER = Logger.getLogger(RasterCalculator.class.getName());

    private String output;
    private Grid definition;
    /**
     * Stays NaN unless setNoDataValue is called, so skipped cells are written as NaN by default.
     */
    private float noDataValue = Float.NaN;
    private String firstInput;
    private String secondInput;
    private RasterOperation operation;
    /**
     * Defaults to 0, so only results of exactly zero become no-data.
     */
    private float tolerance;

    private RasterCalculator() {
    }

    public static RasterCalculator create() {
        return new RasterCalculator();
    }

    public RasterCalculator setOutput(String output) {
        this.output = output;
        return this;
    }

    public RasterCalculator setDefinition(Grid definition) {
        this.definition = definition;
        return this;
    }

    public RasterCalculator setNoDataValue(float noDataValue) {
        this.noDataValue = noDataValue;
        return this;
    }

    public RasterCalculator addFirstInput(String path) {
        this.firstInput = path;
        return this;
    }

    public RasterCalculator addSecondInput(String path) {
        this.secondInput = path;
        return this;
    }

    public RasterCalculator setOperation(RasterOperation operation) {
        this.operation = operation;
        return this;
    }

    public RasterCalculator setTolerance(float tolerance) {
        this.tolerance = tolerance;
        return this;
    }

    /**
     * Returns this same object; execute does not repeat these checks, so call build before
     * execute.
     */
    public RasterCalculator build() {
        if (output == null || definition == null || firstInput == null || secondInput == null
                || operation == null) {
            throw new IllegalStateException("Output, definition, both inputs and the operation must be provided");
        }
        return this;
    }

    /** Writes the output grid. */
    public void execute() {
        // The try-with-resources block closes the writer and both inputs, even when a read or
        // write throws.
        try (DssGridBase first = DssGridBase.open(firstInput);
                DssGridBase second = DssGridBase.open(secondInput);
                GeoTiffGridWriter writer = GeoTiffGridWriter.builder()
                        .withPath(output)
                        .withGridDefinition(definition)
                        .withNoDataValue(noDataValue)
                        .build()) {
            // Both arrays are indexed by the definition's cell index, so each input must hold at
            // least getCellCount values.
            float[] a = first.getFloats();
            float[] b = second.getFloats();
            // Cast to float so it compares exactly with the float cell values.
            float aNoData = (float) first.getNoDataValue();
            float bNoData = (float) second.getNoDataValue();
            for (int i = 0; i < definition.getCellCount(); i++) {
                if (empty(a[i], aNoData) || empty(b[i], bNoData)) {
                    writer.setValue(i, noDataValue);
                    continue;
                }
                float value = operation.apply(a[i], b[i]);
                // With a tolerance of 0.01, 5.0 minus 4.995 gives 0.005 and is written as no-data,
                // while 5.0 minus 4.9 gives 0.1 and is kept.
                writer.setValue(i, Math.abs(value) <= tolerance ? noDataValue : value);
            }
        } catch (Exception ex) {
            // Logs the error, then rethrows it with the output path so the caller sees which grid
            // failed.
            LOGGER.log(Level.SEVERE, ex, ex::getMessage);
            throw new IllegalStateException("Raster calculation failed for output " + output, ex);
        }
    }

    private static boolean empty(float value, float noData) {
        // The NaN test is separate because NaN never equals NaN, so a NaN no-data value would
        // otherwise never match.
        return Float.isNaN(value) || value == noData;
    }
}
