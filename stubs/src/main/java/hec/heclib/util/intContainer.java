/*
 * A small replacement of an outside library class (hec.heclib.util.intContainer), written from
 * the project's own calls: an int a called method can write back into.
 */
package hec.heclib.util;

public class intContainer {

    public int value;

    public intContainer() {
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
