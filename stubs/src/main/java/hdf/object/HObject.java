// Replacement of the HDF object layer's HObject, written from the project's own calls: a group or
// dataset named by its path inside an open HDF5 file, with its attributes. Works over Debian's
// libhdf5-java; the library's ids are kept behind int handles (FileFormat's handle table).
package hdf.object;

import hdf.hdf5lib.H5;
import hdf.hdf5lib.HDF5Constants;
import hdf.hdf5lib.exceptions.HDF5Exception;
import hdf.hdf5lib.structs.H5O_info_t;
import hdf.object.h5.H5Util;

import java.util.ArrayList;
import java.util.List;

/**
 * An object in an HDF5 file. Each call opens what it needs through the file and closes it again,
 * so an object stays usable for as long as its file is open.
 */
public abstract class HObject implements DataFormat {

    protected final FileFormat fileFormat;
    private final String fullName;
    private final String name;

    protected HObject(FileFormat fileFormat, String fullName) {
        this.fileFormat = fileFormat;
        this.fullName = H5Util.normalize(fullName);
        this.name = this.fullName.equals("/") ? "/" : this.fullName.substring(this.fullName.lastIndexOf('/') + 1);
    }

    public FileFormat getFileFormat() {
        return fileFormat;
    }

    /** The last part of the path ("/" for the root group). */
    public String getName() {
        return name;
    }

    /** The absolute path in the file, for example "/Geometry/2D Flow Areas". */
    public String getFullName() {
        return fullName;
    }

    /** Opens the object and returns a handle for close(int), or -1 if it cannot be opened. */
    public int open() {
        try {
            long oid = H5.H5Oopen(fileFormat.getFID(), fullName, HDF5Constants.H5P_DEFAULT);
            return FileFormat.putHandle(oid);
        }
        catch (HDF5Exception ex) {
            return -1;
        }
    }

    /** Closes a handle returned by open(). */
    public void close(int handle) {
        long oid = FileFormat.takeHandle(handle);
        if (oid >= 0) {
            H5.H5Oclose(oid);
        }
    }

    @Override
    public boolean hasAttribute() {
        H5O_info_t info = H5.H5Oget_info_by_name(fileFormat.getFID(), fullName, HDF5Constants.H5P_DEFAULT);
        return info.num_attrs > 0;
    }

    /** The object's attributes (a List of Attribute), read from the file on each call. */
    @Override
    public List getMetadata() {
        long fid = fileFormat.getFID();
        H5O_info_t info = H5.H5Oget_info_by_name(fid, fullName, HDF5Constants.H5P_DEFAULT);
        List<Attribute> attributes = new ArrayList<>();
        for (long i = 0; i < info.num_attrs; i++) {
            long aid = H5.H5Aopen_by_idx(fid, fullName, HDF5Constants.H5_INDEX_NAME, HDF5Constants.H5_ITER_INC, i,
                    HDF5Constants.H5P_DEFAULT, HDF5Constants.H5P_DEFAULT);
            try {
                attributes.add(H5Util.readAttribute(aid));
            }
            finally {
                H5.H5Aclose(aid);
            }
        }
        return attributes;
    }

    @Override
    public void writeMetadata(Attribute attribute) {
        fileFormat.writeAttribute(this, attribute, false);
    }

    @Override
    public void removeMetadata(Attribute attribute) {
        H5.H5Adelete_by_name(fileFormat.getFID(), fullName, attribute.getName(), HDF5Constants.H5P_DEFAULT);
    }

    @Override
    public String toString() {
        return name;
    }
}
