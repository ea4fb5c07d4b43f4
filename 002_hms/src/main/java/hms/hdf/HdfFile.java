/*
 * Opens one HDF5 file, creating it when it does not exist, and hands out group and dataset
 * wrappers that share its H5File and use it as their owner. Each public operation runs inside
 * perform, which locks on the file path and opens the file for the action, closing it afterwards
 * unless keepOpen was set. The wrappers later open the file again through this object before
 * touching their own item. Failures inside an action are logged by perform, and the method returns
 * null.
 */
package hms.hdf;

import hdf.hdf5lib.exceptions.HDF5Exception;
import hdf.object.Dataset;
import hdf.object.Group;
import hdf.object.HObject;
import hdf.object.h5.H5Datatype;
import hdf.object.h5.H5File;

import java.nio.file.Paths;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HdfFile extends HdfResource {

    private static final Logger LOG = Logger.getLogger(HdfFile.class.getName());

    public HdfFile(String fileName, boolean keepOpen) {
        super("file: " + fileName, new H5File(fileName), keepOpen);
    }

    @Override
    int openHandle() throws HdfException {
        try {
            if (!Paths.get(getFile().getAbsolutePath()).toFile().exists()) {
                // A missing file is created before opening, so opening a new name yields an empty
                // file instead of an error.
                getFile().createFile(getFile().getAbsolutePath(), 20);
            }

            return getFile().open();
        }
        catch (Exception e1) {
            throw new HdfException(e1);
        }
    }

    @Override
    void closeHandle(int handle) throws HdfException {
        try {
            // The handle argument is not used; the H5File itself is closed.
            getFile().close();
        }
        catch (HDF5Exception e1) {
            throw new HdfException("Unable to close file: " + getFile().getAbsolutePath());
        }
    }

    public synchronized HdfGroup getOrCreateGroup(String name, HdfGroup parent) {
        // Returns the existing group at the path or creates it; the result is null when both the
        // lookup and the creation fail.
        return (HdfGroup)perform(() -> {
            HdfGroup result = null;
            Group group = null;
            Group parentGroup = getParentGroup(parent);

            String fullPath;
            if (parent == null) {
                // With no parent the group sits under the root, so the name Results gives
                // /Results.
                fullPath = "/" + name;
            }
            else {
                fullPath = parentGroup.getFullName() + "/" + name;
            }

            try {
                group = (Group) getFile().get(fullPath);
            }
            catch (Exception ex) {
                LOG.log(Level.SEVERE, "Unable to retrieve object: " + name, ex);
            }

            // A lookup that fails or finds nothing leaves group null either way, and both lead to
            // creation under the parent.
            if (group == null) {
                try {
                    group = getFile().createGroup(name, parentGroup);
                }
                catch (Exception ex) {
                    LOG.log(Level.SEVERE, "Unable to create object: " + name, ex);
                }
            }

            if (group != null) {
                result = new HdfGroup(group, getFile(), this, keepOpen);
            }

            return result;
        });
    }

    public synchronized HdfDatasetAccess createIntDataset(String name, long dim0, long dim1, HdfGroup parent) {
        return (HdfDatasetAccess)perform(() -> {
            Group group = getParentGroup(parent);
            // Any existing member of the same name is deleted first, so the new dataset replaces
            // it rather than failing on the name.
            deleteExisting(name, group);

            Dataset dataset = null;
            try {
                dataset = getFile().createScalarDS(name, group, new H5Datatype(0, 4, 0, -1), new long[]{dim0, dim1}, null, null, 0, null);
                return  new HdfDatasetAccess(dataset, getFile(), this, keepOpen);
            }
            catch (Exception ex) {
                throw new HdfException(ex);
            }
        });
    }

    public synchronized HdfDatasetAccess createChunkedDataset(String name, long dim0, long dim1, HdfGroup parent, int chunkSize) {
        return (HdfDatasetAccess)perform(() -> {
            Dataset dataset = null;
            try {
                Group group = getParentGroup(parent);
                deleteExisting(name, group);

                int chunk = chunkSize;
                // Chunk rows cannot exceed the dataset rows: a chunkSize of 100 with a dim0 of 40
                // gives chunks of 40 rows by dim1 columns.
                if (chunkSize > dim0) {
                    chunk = (int)dim0;
                }

                H5Datatype datatype = new H5Datatype(1, 8, 0, -1);
                dataset = getFile().createScalarDS(name, group, datatype, new long[]{dim0, dim1}, null, new long[]{chunk, dim1}, 0, null);

                return  new HdfDatasetAccess(dataset, getFile(), this, keepOpen);
            }
            catch (Exception ex) {
                throw new HdfException(ex);
            }
        });
    }

    // A null parent stands for the root group
    private Group getParentGroup(HdfGroup parent) throws HdfException {
        Object o = null;
        Group group;
        if (parent == null) {
            try {
                group = (Group) getFile().get("/");
            }
            catch (Exception e2) {
                throw new HdfException(e2);
            }
        }
        else {
            group = (Group) parent.getObject();
        }
        return group;
    }

    public synchronized HdfDatasetAccess openDataset(String name) {
        return (HdfDatasetAccess)perform(() -> {
            Dataset dataset;
            try {
                // Only a Dataset at that path yields a wrapper; a group or nothing gives null.
                HObject object = getFile().get(name);

                if (object instanceof Dataset) {
                    dataset = (Dataset) object;
                    return  new HdfDatasetAccess(dataset, getFile(), this, keepOpen);
                }



            }
            catch (Exception ex) {
                throw new HdfException(ex);
            }

            return null;
        });
    }

    private void deleteExisting(String name, Group group) throws HdfException {
        try {
            // A lookup error here is rethrown, so the caller's whole action fails and perform
            // returns null.
            HObject object = getFile().get(group.getFullName() + "/" + name);

            if (object != null) {
                getFile().delete(object);
            }
        }
        catch (Exception ex) {
            throw new HdfException(ex);
        }
    }

    public void close() {
        // Closes the file handle; a failure is only logged.
        closeQuietly();
    }
}
