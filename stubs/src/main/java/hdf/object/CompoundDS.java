// Replacement of the HDF object layer's CompoundDS, written from the project's own calls: a table
// whose rows have named members; read() gives one array per member. Works over Debian's
// libhdf5-java.
package hdf.object;

import hdf.hdf5lib.H5;
import hdf.object.h5.H5Util;

/**
 * A dataset of compound rows (a table).
 */
public abstract class CompoundDS extends Dataset {

    protected CompoundDS(FileFormat fileFormat, String fullName) {
        super(fileFormat, fullName);
    }

    /** The member (column) names, in the order of the arrays read() returns. */
    public String[] getMemberNames() {
        long did = openDataset();
        long tid = H5.H5Dget_type(did);
        try {
            return H5Util.memberNames(tid);
        }
        finally {
            H5.H5Tclose(tid);
            H5.H5Dclose(did);
        }
    }
}
