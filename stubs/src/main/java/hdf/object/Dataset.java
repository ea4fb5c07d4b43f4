// Replacement of the HDF object layer's Dataset, written from the project's own calls: shape,
// a row selection (start, count, stride arrays the caller edits in place), read and write of
// whole arrays. Works over Debian's libhdf5-java.
package hdf.object;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.object.h5.H5Util;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * A dataset. read() and write() act on the current selection, which is the whole dataset until a
 * caller changes the arrays returned by getStartDims(), getSelectedDims() and getStride(). Data
 * travels as flat row-major arrays; write() also takes 2-D arrays.
 */
public abstract class Dataset extends HObject {

    private int rank = -1;
    private long[] dims;
    private long[] maxDims;
    private long[] startDims;
    private long[] selectedDims;
    private long[] stride;
    private Object data;

    protected Dataset(FileFormat fileFormat, String fullName) {
        super(fileFormat, fullName);
    }

    protected long openDataset() {
        return H5.H5Dopen(fileFormat.getFID(), getFullName(), HDF5Constants.H5P_DEFAULT);
    }

    /** Reads the shape from the file and selects the whole dataset. */
    public void init() {
        long did = openDataset();
        long sid = H5.H5Dget_space(did);
        try {
            rank = H5.H5Sget_simple_extent_ndims(sid);
            dims = new long[rank];
            maxDims = new long[rank];
            if (rank > 0) {
                H5.H5Sget_simple_extent_dims(sid, dims, maxDims);
            }
        }
        finally {
            H5.H5Sclose(sid);
            H5.H5Dclose(did);
        }
        startDims = new long[rank];
        selectedDims = dims.clone();
        stride = new long[rank];
        Arrays.fill(stride, 1);
    }

    private void ensureInit() {
        if (rank < 0) {
            init();
        }
    }

    public long[] getDims() {
        ensureInit();
        return dims;
    }

    public long[] getStartDims() {
        ensureInit();
        return startDims;
    }

    public long[] getSelectedDims() {
        ensureInit();
        return selectedDims;
    }

    public long[] getStride() {
        ensureInit();
        return stride;
    }

    private boolean wholeSelected() {
        for (int i = 0; i < rank; i++) {
            if (startDims[i] != 0 || stride[i] != 1 || selectedDims[i] != dims[i]) {
                return false;
            }
        }
        return true;
    }

    private static long product(long[] values, int from) {
        long n = 1;
        for (int i = from; i < values.length; i++) {
            n *= values[i];
        }
        return n;
    }

    // The file space of the dataset with the current selection applied
    private long selectedSpace(long did) {
        long fspace = H5.H5Dget_space(did);
        if (rank > 0 && !wholeSelected()) {
            H5.H5Sselect_hyperslab(fspace, HDF5Constants.H5S_SELECT_SET, startDims, stride, selectedDims, null);
        }
        return fspace;
    }

    /**
     * Reads the selection: int[]/long[] for integers, float[]/double[] for floats, String[] for
     * strings, and for a table a List with one such array per member.
     */
    public Object read() {
        ensureInit();
        long did = openDataset();
        long fspace = -1;
        long mspace = -1;
        try {
            int count = (int) product(selectedDims, 0);
            fspace = selectedSpace(did);
            mspace = rank == 0 ? H5.H5Screate(HDF5Constants.H5S_SCALAR) : H5.H5Screate_simple(1, new long[] {count}, null);
            data = H5Util.readDataset(did, mspace, fspace, count);
            return data;
        }
        finally {
            if (mspace >= 0) H5.H5Sclose(mspace);
            if (fspace >= 0) H5.H5Sclose(fspace);
            H5.H5Dclose(did);
        }
    }

    /** The data last read, reading the selection first if nothing was read yet. */
    public Object getData() {
        if (data == null) {
            read();
        }
        return data;
    }

    /**
     * Writes a 1-D or 2-D array into the selection. With the whole dataset selected, an array of
     * whole rows that is longer than the dataset first grows it (within its maximum shape), and
     * one that is shorter fills the first rows.
     */
    public void write(Object buf) {
        ensureInit();
        Object flat = H5Util.flatten(buf);
        int count = Array.getLength(flat);
        long did = openDataset();
        long fspace = -1;
        long mspace = -1;
        try {
            long[] rowsOnly = null;
            if (rank > 0 && wholeSelected() && count != product(dims, 0)) {
                long rowSize = product(dims, 1);
                if (rowSize > 0 && count % rowSize == 0) {
                    long[] newDims = dims.clone();
                    newDims[0] = count / rowSize;
                    if (count > product(dims, 0)) {
                        H5.H5Dset_extent(did, newDims);
                        dims = newDims;
                        selectedDims = newDims.clone();
                    }
                    else {
                        rowsOnly = newDims;
                    }
                }
            }
            fspace = selectedSpace(did);
            if (rowsOnly != null) {
                H5.H5Sselect_hyperslab(fspace, HDF5Constants.H5S_SELECT_SET, new long[rank], null, rowsOnly, null);
            }
            mspace = rank == 0 ? H5.H5Screate(HDF5Constants.H5S_SCALAR) : H5.H5Screate_simple(1, new long[] {count}, null);
            if (count > 0) {
                H5Util.writeDataset(did, mspace, fspace, flat);
            }
            data = null;
        }
        finally {
            if (mspace >= 0) H5.H5Sclose(mspace);
            if (fspace >= 0) H5.H5Sclose(fspace);
            H5.H5Dclose(did);
        }
    }
}
