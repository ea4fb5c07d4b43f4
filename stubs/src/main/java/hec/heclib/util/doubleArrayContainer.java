/*
 * A small replacement of an outside library class (hec.heclib.util.doubleArrayContainer), written
 * from the project's own calls: a double[] a called method can fill or replace, with its length.
 */
package hec.heclib.util;

import java.util.Arrays;

public class doubleArrayContainer {

    public double[] array;
    /** The number of values in array. */
    public int length;

    public doubleArrayContainer() {
    }

    /** Changes the length, keeping the values that fit; new places hold 0. */
    public void resize(int size) {
        array = array == null ? new double[size] : Arrays.copyOf(array, size);
        length = size;
    }

    /** Makes a new array of the given length, all 0. */
    public void setSize(int size) {
        array = new double[size];
        length = size;
    }

    public void set(int index, double value) {
        array[index] = value;
    }

    public void set(int index, float value) {
        array[index] = value;
    }
}
