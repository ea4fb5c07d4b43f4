// Replacement of the HDF object layer's DataFormat, written from the project's own calls
// (hms.hdf.HdfObject asks an object whether it carries attributes). Works over Debian's
// libhdf5-java (hdf.hdf5lib).
package hdf.object;

import java.util.List;

/**
 * Something that holds attributes: groups and datasets.
 */
public interface DataFormat {

    /** Whether the object carries at least one attribute. */
    boolean hasAttribute();

    /** The object's attributes, read from the file on each call. */
    List getMetadata();

    /** Writes the attribute onto the object, replacing one of the same name. */
    void writeMetadata(Attribute attribute);

    /** Deletes the attribute of that name from the object. */
    void removeMetadata(Attribute attribute);
}
