/*
 * A small replacement of an outside library class (hec.heclib.util.doubleContainer), written from
 * the project's own calls: a double a called method can write back into.
 */
package hec.heclib.util;

public class doubleContainer {

    public double value;

    public doubleContainer() {
    }

    public doubleContainer(double value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return Double.toString(value);
    }
}
