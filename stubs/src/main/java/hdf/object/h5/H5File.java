// Replacement of the HDF object layer's H5File, written from the project's own calls: one HDF5
// file on disk (a java.io.File), opened and closed through Debian's libhdf5-java.
package hdf.object.h5;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.hdf5lib.structs.H5O_info_t;
import hdf.object.Attribute;
import hdf.object.Dataset;
import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.HObject;
import java.io.File;

/**
 * An HDF5 file. Objects looked up in it use it while it is open.
 */
public class H5File extends FileFormat {

    private final int access;
    private long fid = -1;
    private int handle = -1;

    /** A file opened for reading and writing. */
    public H5File(String filename) {
        this(filename, WRITE);
    }

    public H5File(String filename, int access) {
        super(filename);
        this.access = access;
    }

    @Override
    public FileFormat createInstance(String filename, int access) {
        return new H5File(filename, access);
    }

    @Override
    public FileFormat createFile(String filename, int createFlag) {
        if (createFlag != FILE_CREATE_OPEN || !new File(filename).exists()) {
            long id = H5.H5Fcreate(filename, HDF5Constants.H5F_ACC_TRUNC, HDF5Constants.H5P_DEFAULT, HDF5Constants.H5P_DEFAULT);
            H5.H5Fclose(id);
        }
        return new H5File(filename, WRITE);
    }

    @Override
    public synchronized int open() {
        if (fid < 0) {
            int flags = access == READ ? HDF5Constants.H5F_ACC_RDONLY : HDF5Constants.H5F_ACC_RDWR;
            fid = H5.H5Fopen(getPath(), flags, HDF5Constants.H5P_DEFAULT);
            handle = putHandle(fid);
        }
        // Returns the int handle from FileFormat's table, not the library file id that the HDF
        // object layer's open() returns; getFID gives the id.
        return handle;
    }

    @Override
    public synchronized void close() {
        if (fid >= 0) {
            takeHandle(handle);
            long id = fid;
            fid = -1;
            handle = -1;
            H5.H5Fclose(id);
        }
    }

    @Override
    public synchronized long getFID() {
        // The HDF object layer's getFID returns the id only after open(), but this call opens the
        // file on first use.
        if (fid < 0) {
            open();
        }
        return fid;
    }

    @Override
    public HObject get(String path) {
        String fullName = H5Util.normalize(path);
        long id = getFID();
        if (fullName.equals("/")) {
            return new Group(this, "/");
        }
        // Each level is tested, since the library fails on a path whose parent is missing.
        StringBuilder partial = new StringBuilder();
        for (String part : fullName.substring(1).split("/")) {
            partial.append('/').append(part);
            if (!H5.H5Lexists(id, partial.toString(), HDF5Constants.H5P_DEFAULT)) {
                return null;
            }
        }
        H5O_info_t info = H5.H5Oget_info_by_name(id, fullName, HDF5Constants.H5P_DEFAULT);
        if (info.type == HDF5Constants.H5O_TYPE_GROUP) {
            return new Group(this, fullName);
        }
        if (info.type == HDF5Constants.H5O_TYPE_DATASET) {
            long did = H5.H5Dopen(id, fullName, HDF5Constants.H5P_DEFAULT);
            long tid = H5.H5Dget_type(did);
            try {
                if (H5.H5Tget_class(tid) == HDF5Constants.H5T_COMPOUND) {
                    return new H5CompoundDS(this, fullName);
                }
                return new H5ScalarDS(this, fullName);
            }
            finally {
                H5.H5Tclose(tid);
                H5.H5Dclose(did);
            }
        }
        return null;
    }

    @Override
    public Group createGroup(String name, Group parent) {
        String fullName = H5Util.join(parent == null ? "/" : parent.getFullName(), name);
        long gid = H5.H5Gcreate(getFID(), fullName, HDF5Constants.H5P_DEFAULT, HDF5Constants.H5P_DEFAULT,
                HDF5Constants.H5P_DEFAULT);
        H5.H5Gclose(gid);
        return new Group(this, fullName);
    }

    @Override
    public void delete(HObject object) {
        H5.H5Ldelete(getFID(), object.getFullName(), HDF5Constants.H5P_DEFAULT);
    }

    @Override
    public void writeAttribute(HObject object, Attribute attribute, boolean attributeExists) {
        // attributeExists is ignored here, so the attribute is always deleted and created anew.
        // The HDF object layer uses the flag to choose between creating and rewriting.
        H5Util.writeAttribute(getFID(), object.getFullName(), attribute);
    }

    /** Creates a dataset of numbers or strings; see H5ScalarDS.create. */
    public Dataset createScalarDS(String name, Group group, Datatype type, long[] dims, long[] maxdims, long[] chunks,
            int gzip, Object data) {
        return H5ScalarDS.create(name, group, type, dims, maxdims, chunks, gzip, data);
    }
}
