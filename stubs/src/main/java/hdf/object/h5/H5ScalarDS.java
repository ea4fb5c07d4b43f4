// Replacement of the HDF object layer's H5ScalarDS, written from the project's own calls: create a
// dataset of numbers or strings (shape, maximum shape, chunks, gzip level, first data). Works over
// Debian's libhdf5-java.
package hdf.object.h5;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.object.Dataset;
import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.ScalarDS;

/**
 * A dataset of numbers or strings in an HDF5 file.
 */
public class H5ScalarDS extends ScalarDS {

    public H5ScalarDS(FileFormat fileFormat, String fullName) {
        super(fileFormat, fullName);
    }

    /**
     * Creates the dataset name in group and writes data into it when data is not null. maxdims
     * null keeps the shape fixed; -1 (unlimited) lets a dimension grow, which needs chunks. gzip
     * above 0 compresses the chunks at that level.
     */
    public static Dataset create(String name, Group group, Datatype type, long[] dims, long[] maxdims, long[] chunks,
            int gzip, Object data) {
        FileFormat file = group.getFileFormat();
        String fullName = H5Util.join(group.getFullName(), name);
        int stringSize = data == null ? 1 : H5Util.stringSize(H5Util.flatten(data));
        long tid = type.createNative(stringSize);
        createDataset(file.getFID(), fullName, tid, dims, maxdims, chunks, gzip);
        H5ScalarDS dataset = new H5ScalarDS(file, fullName);
        if (data != null) {
            dataset.write(data);
        }
        return dataset;
    }

    // Creates the dataset with the type tid (closed here) and the layout given
    static void createDataset(long fid, String fullName, long tid, long[] dims, long[] maxdims, long[] chunks, int gzip) {
        long sid = -1;
        long plist = -1;
        try {
            sid = H5.H5Screate_simple(dims.length, dims, maxdims);
            plist = H5.H5Pcreate(HDF5Constants.H5P_DATASET_CREATE);
            if (chunks != null) {
                H5.H5Pset_chunk(plist, chunks.length, chunks);
                if (gzip > 0) {
                    H5.H5Pset_deflate(plist, gzip);
                }
            }
            long did = H5.H5Dcreate(fid, fullName, tid, sid, HDF5Constants.H5P_DEFAULT, plist, HDF5Constants.H5P_DEFAULT);
            H5.H5Dclose(did);
        }
        finally {
            if (plist >= 0) H5.H5Pclose(plist);
            if (sid >= 0) H5.H5Sclose(sid);
            H5.H5Tclose(tid);
        }
    }
}
