/*
 * Base for wrappers of one item inside an HDF5 file, such as a group or a dataset. It overrides
 * perform so that each action first goes through the owning HdfFile, which locks and opens the
 * file, and then opens this item's own handle around the action. Attribute reads and writes use
 * this path and map failures to null or false.
 */
package hms.hdf;

import hdf.object.Attribute;
import hdf.object.DataFormat;
import hdf.object.HObject;
import hdf.object.h5.H5File;

import java.util.List;

public abstract class HdfObject extends HdfResource {
    private final HdfFile owner;
    private final HObject object;

    HdfObject(HObject object, H5File file, HdfFile owner, boolean keepOpen) {
        // The item's full path inside the file serves as the name used in log messages.
        super(object.getFullName(), file, keepOpen);

        this.owner = owner;
        this.object = object;
    }

    HObject getObject() {
        return object;
    }

    HdfFile getOwner() {
        return owner;
    }

    public String getPath() {
        return object.getFullName();
    }

    public boolean hasAttribute() {
        // A null result from perform, as when opening fails, reads as false.
        return Boolean.TRUE.equals(perform(((DataFormat)getObject())::hasAttribute));
    }

    @SuppressWarnings("unchecked")
    public boolean setAttribute(String name, String value) {
        return Boolean.TRUE.equals(perform(() -> {
            try {
                getObject().writeMetadata(newStringAttribute(getObject(), name, value));
            }
            catch (Exception ex) {
                throw new HdfException("Unable to set attribute on dataset: " + getObject().getName(), ex);
            }

            return true;
        }));
    }

    public String getAttribute(String name) {
        return (String)perform( () -> {
            String result = null;

            try {
                List metaList = getObject().getMetadata();

                for (Object o : metaList) {
                    if (o instanceof Attribute) {
                        Attribute attribute = (Attribute) o;
                        if (attribute.getName().equals(name)) {
                            // The first string of the first attribute with that name is returned;
                            // any failure, including a value that is not a String array, ends with
                            // perform logging it and returning null.
                            String[] values = (String[]) attribute.getValue();

                            return values[0];
                        }
                    }
                }
            }
            catch (Exception ex) {
                throw new HdfException("Unable to get attribute value for " + name, ex);
            }

            return result;
        });
    }

    public String getName() {
        return getObject().getName();
    }

    @Override
    int openHandle() throws HdfException {
        return object.open();
    }

    @Override
    void closeHandle(int handle) throws HdfException {
        object.close(handle);
    }

    // The owning file is opened first, then this object inside it
    @Override
    public Object perform(ThrowingSupplier supplier) {
        return owner.perform(() -> performOpened(supplier));
    }
}
