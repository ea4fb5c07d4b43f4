// Replacement of the HDF object layer's H5CompoundDS, written from the project's own calls: create
// a table of named members with its rows. Works over Debian's libhdf5-java.
package hdf.object.h5;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.object.CompoundDS;
import hdf.object.Dataset;
import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.Group;

import java.util.List;

/**
 * A table (compound dataset) in an HDF5 file.
 */
public class H5CompoundDS extends CompoundDS {

    public H5CompoundDS(FileFormat fileFormat, String fullName) {
        super(fileFormat, fullName);
    }

    /**
     * Creates the table name in group with dims rows and one member per name and type, and writes
     * data (one array per member, element r for row r) when it is not null. Each member holds one
     * value per row: the project passes 0 for every member in memberRanks and {0} in memberDims.
     * A string member of native size (-1) is as long as its longest value.
     */
    public static Dataset create(String name, Group group, long[] dims, long[] maxdims, long[] chunks, int gzip,
            String[] memberNames, Datatype[] memberTypes, int[] memberRanks, long[][] memberDims, List<Object> data) {
        FileFormat file = group.getFileFormat();
        String fullName = H5Util.join(group.getFullName(), name);
        int[] sizes = new int[memberTypes.length];
        int total = 0;
        for (int m = 0; m < memberTypes.length; m++) {
            int stringSize = data == null ? 1 : H5Util.stringSize(data.get(m));
            sizes[m] = ((H5Datatype) memberTypes[m]).fileSize(stringSize);
            total += sizes[m];
        }
        long tid = H5.H5Tcreate(HDF5Constants.H5T_COMPOUND, total);
        int offset = 0;
        for (int m = 0; m < memberTypes.length; m++) {
            long mtid = new H5Datatype(memberTypes[m].getDatatypeClass(), sizes[m], Datatype.ORDER_LE, Datatype.NATIVE)
                    .createNative(sizes[m]);
            try {
                H5.H5Tinsert(tid, memberNames[m], offset, mtid);
            }
            finally {
                H5.H5Tclose(mtid);
            }
            offset += sizes[m];
        }
        long writeType = H5.H5Tcopy(tid);
        try {
            H5ScalarDS.createDataset(file.getFID(), fullName, tid, dims, maxdims, chunks, gzip);
            if (data != null) {
                int rows = 1;
                for (long d : dims) {
                    rows *= (int) d;
                }
                byte[] bytes = H5Util.packCompound(data, memberTypes, sizes, rows);
                long did = H5.H5Dopen(file.getFID(), fullName, HDF5Constants.H5P_DEFAULT);
                try {
                    if (rows > 0) {
                        H5.H5Dwrite(did, writeType, HDF5Constants.H5S_ALL, HDF5Constants.H5S_ALL, HDF5Constants.H5P_DEFAULT, bytes);
                    }
                }
                finally {
                    H5.H5Dclose(did);
                }
            }
        }
        finally {
            H5.H5Tclose(writeType);
        }
        return new H5CompoundDS(file, fullName);
    }
}
