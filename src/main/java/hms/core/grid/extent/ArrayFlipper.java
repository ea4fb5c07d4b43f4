package hms.core.grid.extent;

/**
 * Reverses the row order of row-major grid arrays, turning a grid stored south row first into one
 * stored north row first and back.
 */
public final class ArrayFlipper {

    private ArrayFlipper() {
    }

    /** A copy of data (rows of columns values each) with its rows in reverse order. */
    public static float[] flipRows(float[] data, int columns) {
        int rows = data.length / columns;
        float[] flipped = new float[data.length];
        for (int row = 0; row < rows; row++) {
            System.arraycopy(data, row * columns, flipped, (rows - 1 - row) * columns, columns);
        }
        return flipped;
    }
}
