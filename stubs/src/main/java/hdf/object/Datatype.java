// Replacement of the HDF object layer's Datatype, written from the project's own calls. The class
// codes agree with the literals the project passes (0 integer, 1 float, 3 string; see
// hms.geometry.hdf.MeshDataset and hms.hdf.HdfFile). Works over Debian's libhdf5-java.
package hdf.object;

/**
 * A datatype described by class, size in bytes, byte order and sign. -1 (NATIVE) for size, order
 * or sign means the machine's own.
 */
public abstract class Datatype {

    public static final int CLASS_INTEGER = 0;
    public static final int CLASS_FLOAT = 1;
    public static final int CLASS_STRING = 3;
    /** Only met when reading: a table of named members. */
    public static final int CLASS_COMPOUND = 6;

    public static final int NATIVE = -1;
    public static final int ORDER_LE = 0;
    public static final int ORDER_BE = 1;

    protected int datatypeClass;
    protected int datatypeSize;
    protected int datatypeOrder;
    protected int datatypeSign;

    protected Datatype(int tclass, int tsize, int torder, int tsign) {
        this.datatypeClass = tclass;
        this.datatypeSize = tsize;
        this.datatypeOrder = torder;
        this.datatypeSign = tsign;
    }

    public int getDatatypeClass() {
        return datatypeClass;
    }

    /** Size in bytes; -1 when native (or, for strings, as long as the longest value). */
    public int getDatatypeSize() {
        return datatypeSize;
    }

    /**
     * Makes the library's type for this description; the caller closes it.
     *
     * @param stringSize the size for a string type whose own size is not given
     */
    public abstract long createNative(int stringSize);
}
