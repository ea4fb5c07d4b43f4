package hms.terrain.grid.calc;

/**
 * Cell-by-cell operation of a RasterCalculator on its first and second input.
 */
public enum RasterOperation {
    /** first minus second */
    SUBTRACT;

    float apply(float first, float second) {
        return first - second;
    }
}
