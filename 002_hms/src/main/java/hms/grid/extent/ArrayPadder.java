/*
 * Static helpers that add or remove a border of pad cells around row-major grids. The pad methods
 * copy each source row into a larger array whose border keeps Java's default zero, and cropFloats
 * reverses padFloats when given the padded dimensions.
 */
package hms.grid.extent;

public class ArrayPadder {

    // Copies each source row into the padded array, shifted right by pad cells
    public static byte[] padBytes(byte[] original, int nx, int ny, int pad) {
        // Example nx=3, ny=2, pad=1: the result is 5 by 4 (20 cells), the loop covers i=5..14 and
        // acts at row starts 5 and 10, copying source offsets 0 and 3 to indices 6 and 11.
        int paddedNx = nx + pad * 2;
        int paddedNy = ny + pad * 2;
        byte[] padded = new byte[paddedNx * paddedNy];

        int start = paddedNx * pad;
        for (int i = start; i < padded.length - start; i++) {
            if (i % paddedNx == 0) {
                // (row - pad + 1) * nx - nx reduces to (row - pad) * nx, the start of the matching
                // source row.
                int sourceOffset = (i / paddedNx - pad + 1) * nx - nx;
                System.arraycopy(original, sourceOffset, padded, i + pad, nx);
            }
        }
        return padded;
    }

    public static double[] padDoubles(double[] original, int nx, int ny, int pad) {
        int paddedNx = nx + pad * 2;
        int paddedNy = ny + pad * 2;
        double[] padded = new double[paddedNx * paddedNy];

        int start = paddedNx * pad;
        for (int i = start; i < padded.length - start; i++) {
            if (i % paddedNx == 0) {
                int sourceOffset = (i / paddedNx - pad + 1) * nx - nx;
                System.arraycopy(original, sourceOffset, padded, i + pad, nx);
            }
        }
        return padded;
    }

    public static float[] padFloats(float[] original, int nx, int ny, int pad) {
        int paddedNx = nx + pad * 2;
        int paddedNy = ny + pad * 2;
        float[] padded = new float[paddedNx * paddedNy];

        int start = paddedNx * pad;
        for (int i = start; i < padded.length - start; i++) {
            if (i % paddedNx == 0) {
                int sourceOffset = (i / paddedNx - pad + 1) * nx - nx;
                System.arraycopy(original, sourceOffset, padded, i + pad, nx);
            }
        }
        return padded;
    }

    public static float[] cropFloats(float[] original, int nx, int ny, int pad) {
        // Here nx and ny are the padded sizes: with nx=5, ny=4, pad=1 the result is 3 by 2, rows
        // are copied at i=6 and 11 to offsets 0 and 3, so cropFloats(padFloats(a,3,2,1),5,4,1)
        // gives back a's values.
        int croppedNx = nx - pad * 2;
        int croppedNy = ny - pad * 2;
        float[] cropped = new float[croppedNx * croppedNy];

        int start = nx * pad + pad;

        for (int i = start; i < original.length - (nx * pad); i++) {
            if (i % nx == pad) {
                int sourceOffset = i;
                int destOffset = (i / nx - pad) * croppedNx;
                System.arraycopy(original, sourceOffset, cropped, destOffset, croppedNx);
            }
        }
        return cropped;
    }
}
