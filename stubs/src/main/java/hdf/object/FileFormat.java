// Replacement of the HDF object layer's FileFormat, written from the project's own calls: find the
// HDF5 format, create or open a file, look objects up by path, create groups, delete objects and
// write attributes. Works over Debian's libhdf5-java. The flag values agree with the literals the
// project passes: createInstance(path, 2) opens read-only (hms.attribute.store.HdfFlowAreaReader),
// createFile(path, 20) creates a missing file (hms.hdf.HdfFile).
package hdf.object;

import hdf.hdf5lib.H5;
import hdf.object.h5.H5File;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A data file format and, as an instance, one file of it. Library ids are long; the int handles
 * that open() returns stand for them in a table.
 */
public abstract class FileFormat extends File {

    public static final String FILE_TYPE_HDF5 = "HDF5";

    /** Access: open for reading and writing. */
    public static final int WRITE = 1;
    /** Access: open for reading only. */
    public static final int READ = 2;

    /** Create flag: create the file, replacing one that exists. */
    public static final int FILE_CREATE_DELETE = 10;
    /** Create flag: open the file if it exists, otherwise create it. */
    public static final int FILE_CREATE_OPEN = 20;

    private static final Map<Integer, Long> HANDLES = new HashMap<>();
    private static int nextHandle = 1;

    protected FileFormat(String path) {
        super(path);
    }

    /** Registers a library id and returns its int handle. */
    public static synchronized int putHandle(long id) {
        int handle = nextHandle++;
        HANDLES.put(handle, id);
        return handle;
    }

    /** Removes a handle and returns its library id, or -1 if the handle is unknown. */
    public static synchronized long takeHandle(int handle) {
        Long id = HANDLES.remove(handle);
        return id == null ? -1 : id;
    }

    /**
     * The format of that type, or null if it is unknown or its native library cannot be loaded.
     */
    public static FileFormat getFileFormat(String type) {
        if (!FILE_TYPE_HDF5.equals(type)) {
            return null;
        }
        try {
            H5.H5open();
        }
        catch (LinkageError | RuntimeException ex) {
            return null;
        }
        return new H5File("");
    }

    /** A file of this format, not yet opened. access is READ or WRITE. */
    public abstract FileFormat createInstance(String filename, int access);

    /** Creates the file on disk as the flag says and returns it, not yet opened. */
    public abstract FileFormat createFile(String filename, int createFlag);

    /** Opens the file (once; later calls return the same handle). */
    public abstract int open();

    /** Closes the file if it is open. */
    public abstract void close();

    /** The library id of the open file, opening it first if needed. */
    public abstract long getFID();

    /** The group or dataset at that path, or null if there is none. */
    public abstract HObject get(String path);

    /** Creates a group under parent (the root if null). */
    public abstract Group createGroup(String name, Group parent);

    /** Deletes the object (its link) from the file. */
    public abstract void delete(HObject object);

    /** Writes the attribute onto the object, replacing one of the same name. */
    public abstract void writeAttribute(HObject object, Attribute attribute, boolean attributeExists);
}
