/*
 * A small replacement of an outside library class (hec.heclib.util.stringContainer), written from
 * the project's own calls: a String a called method can write back into.
 */
package hec.heclib.util;

public class stringContainer {

    public String string;

    public stringContainer() {
    }

    @Override
    public String toString() {
        return string;
    }
}
