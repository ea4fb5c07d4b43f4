// Replacement of the HDF object layer's H5Datatype, written from the project's own calls
// (new H5Datatype(class, size, order, sign)). Maps the description onto a type of Debian's
// libhdf5-java (hdf.hdf5lib).
package hdf.object.h5;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.object.Datatype;

/**
 * An HDF5 datatype. Integers default to 4 bytes and floats to 4 bytes when the size is native
 * (-1); a string of native size is sized to its longest value when written.
 */
public class H5Datatype extends Datatype {

    public H5Datatype(int tclass, int tsize, int torder, int tsign) {
        super(tclass, tsize, torder, tsign);
    }

    /** Describes an existing library type (class and size); the type itself is not kept. */
    public static H5Datatype describe(long tid) {
        int libClass = H5.H5Tget_class(tid);
        int size = (int) H5.H5Tget_size(tid);
        int tclass;
        if (libClass == HDF5Constants.H5T_INTEGER) {
            tclass = CLASS_INTEGER;
        }
        else if (libClass == HDF5Constants.H5T_FLOAT) {
            tclass = CLASS_FLOAT;
        }
        else if (libClass == HDF5Constants.H5T_STRING) {
            tclass = CLASS_STRING;
            if (H5.H5Tis_variable_str(tid)) {
                size = NATIVE;
            }
        }
        else if (libClass == HDF5Constants.H5T_COMPOUND) {
            tclass = CLASS_COMPOUND;
        }
        else {
            throw new UnsupportedOperationException("Unsupported HDF5 datatype class: " + H5.H5Tget_class_name(libClass));
        }
        return new H5Datatype(tclass, size, NATIVE, NATIVE);
    }

    /** The size in bytes this type takes in a file (strings: as given, or stringSize). */
    public int fileSize(int stringSize) {
        if (datatypeSize > 0) {
            return datatypeSize;
        }
        return datatypeClass == CLASS_STRING ? stringSize : 4;
    }

    @Override
    public long createNative(int stringSize) {
        boolean big = datatypeOrder == ORDER_BE;
        int size = fileSize(stringSize);
        switch (datatypeClass) {
            case CLASS_INTEGER: {
                long base;
                switch (size) {
                    case 1: base = big ? HDF5Constants.H5T_STD_I8BE : HDF5Constants.H5T_STD_I8LE; break;
                    case 2: base = big ? HDF5Constants.H5T_STD_I16BE : HDF5Constants.H5T_STD_I16LE; break;
                    case 8: base = big ? HDF5Constants.H5T_STD_I64BE : HDF5Constants.H5T_STD_I64LE; break;
                    default: base = big ? HDF5Constants.H5T_STD_I32BE : HDF5Constants.H5T_STD_I32LE; break;
                }
                return H5.H5Tcopy(base);
            }
            case CLASS_FLOAT: {
                long base;
                if (size == 8) {
                    base = big ? HDF5Constants.H5T_IEEE_F64BE : HDF5Constants.H5T_IEEE_F64LE;
                }
                else {
                    base = big ? HDF5Constants.H5T_IEEE_F32BE : HDF5Constants.H5T_IEEE_F32LE;
                }
                return H5.H5Tcopy(base);
            }
            case CLASS_STRING: {
                long tid = H5.H5Tcopy(HDF5Constants.H5T_C_S1);
                H5.H5Tset_size(tid, Math.max(size, 1));
                return tid;
            }
            default:
                throw new UnsupportedOperationException("Cannot create datatype of class " + datatypeClass);
        }
    }
}
