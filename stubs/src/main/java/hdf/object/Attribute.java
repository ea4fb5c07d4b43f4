// Replacement of the HDF object layer's Attribute, written from the project's own calls: a name,
// a datatype, dimensions and a value array (String[], float[], int[] ...). Attributes are read and
// written through HObject / FileFormat over Debian's libhdf5-java.
package hdf.object;

import java.lang.reflect.Array;

/**
 * A named attribute value held in memory until it is written onto an object.
 */
public class Attribute {

    private final String name;
    private final Datatype type;
    private long[] dims;
    private Object value;

    public Attribute(String name, Datatype type, long[] dims) {
        this(name, type, dims, null);
    }

    public Attribute(String name, Datatype type, long[] dims, Object value) {
        this.name = name;
        this.type = type;
        this.dims = dims;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Datatype getDatatype() {
        return type;
    }

    /** The dimensions given, or, when none were, the value's length as one dimension. */
    public long[] getDims() {
        if (dims == null && value != null) {
            return new long[] {Array.getLength(value)};
        }
        return dims;
    }

    /** The value array: String[] for strings, int[] or long[] for integers, float[] or double[] for floats. */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name;
    }
}
