/*
 * Base for HDF5 handles that are opened only for the length of an action and closed again unless
 * keepOpen is set. perform serializes actions on the file's absolute path. performOpened opens the
 * handle through the subclass's openHandle, runs the supplied action and logs any failure as a
 * null result. A handle of -1 marks the resource as closed.
 */
package hms.hdf;

import hdf.object.Attribute;
import hdf.object.HObject;
import hdf.object.h5.H5Datatype;
import hdf.object.h5.H5File;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class HdfResource {

    private static final Logger LOG = Logger.getLogger(HdfResource.class.getName());

    private int handle = -1;
    private final String name;
    private final String path;
    private final H5File file;
    boolean keepOpen = false;

    HdfResource(String name, H5File file, boolean keepOpen) {
        this.file = file;
        // Interning makes every resource over the same absolute path lock on one shared String.
        this.path = file.getAbsolutePath().intern();
        this.name = name;
        this.keepOpen = keepOpen;
    }

    H5File getFile() {
        return file;
    }

    abstract int openHandle() throws HdfException;
    abstract void closeHandle(int handle) throws HdfException;

    int ensureOpen() {
        try {
            if (!isOpen()) {
                handle = openHandle();

                // openHandle may return -1 without throwing; that is logged and the handle stays
                // closed.
                if (!isOpen()) {
                    LOG.log(Level.SEVERE, "Unable to open {0}", new String[]{name});
                }
            }
        }
        catch (HdfException ex) {
            LOG.log(Level.SEVERE, "Unable to open " + name);
            handle = -1;
        }

        return handle;
    }

    private boolean isOpen() {
        return handle != -1;
    }

    void closeQuietly() {
        try {
            closeHandle(handle);
            // The handle is reset only after a successful close; on failure it keeps its old
            // value.
            handle = -1;
        }
        catch (HdfException ex) {
            LOG.log(Level.SEVERE, "Unable to close " + name);
        }
    }

    static Attribute newStringAttribute(HObject object, String name, String value) throws Exception {
        return new Attribute(name, new H5Datatype(3, -1, -1, -1), new long[] { 1 }, new String[] { value });
    }

    // Actions on the same file are serialized on the interned absolute path
    public Object perform(ThrowingSupplier supplier) {
        Object result;

        synchronized (path) {
            result = performOpened(supplier);
        }

        return result;
    }

    // Opens the resource if needed; closes it afterwards unless it is to be kept open
    Object performOpened(ThrowingSupplier supplier) {
        Object result = null;

        // An already open handle is used and left open, as when keepOpen left it open after an
        // earlier action.
        if (isOpen()) {
            try {
                result = supplier.get();
            }
            catch (Exception ex) {
                LOG.log(Level.SEVERE, "Unable to perform action on " + name, ex);
            }
        }
        else {
            try {
                ensureOpen();
                if (isOpen()) {
                    result = supplier.get();
                }
                else {
                    LOG.log(Level.SEVERE, "Unable to perform action on {0}", name);
                }
            }
            catch (Exception ex) {
                LOG.log(Level.SEVERE, "Unable to perform action on " + name, ex);
            }
            finally {
                // Closing runs even when the open or the action failed.
                if (!keepOpen) {
                    closeQuietly();
                }
            }
        }

        return result;
    }
}
