/*
 * Opens an HDF5 file, gathers the root group's attributes by name plus the /Geometry group's
 * Version attribute, and returns them as one map of name to first string value. The map is kept
 * and filled on the first call. GeometryReader.getAttributes builds a new reader for each call, so
 * that cache lasts only one call there. Failures are reported or printed, not thrown, so callers
 * see an empty or partly filled map.
 */
package hms.geometry.hdf;

import hdf.object.Attribute;
import hdf.object.FileFormat;
import hdf.object.Group;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GeometryAttributeReader {

    private String _filePath;
    private String _title;
    private String _comment;
    private Map _attributes;
    private List _entries;

    public GeometryAttributeReader(String filePath) {
        this._filePath = filePath;
        this._title = "";
        this._comment = "";
        this._attributes = new HashMap();
        this._entries = new ArrayList();
    }

    private String getFilePath() { return this._filePath; }

    public Map readFileAttributes() {

        // The map is read only while it is empty. A file that yields no attributes, or that failed
        // to read, is opened again on the next call.
        if (this._attributes.size() == 0) {

            FileFormat format = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);

            String filePath = getFilePath();

            if (format == null) {
                Object[] args = new Object[1];
                args[0] = filePath;
                ErrorProcessor.notifyError(17952, args, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
            } else {
                FileFormat selectedFormat = null;
                try {
                    // The file is closed in the finally block below whether reading succeeds or
                    // throws.
                    selectedFormat = format.createInstance(filePath, 2);
                    selectedFormat.open();

                    /* Read the attributes of the root group. */
                    Group root = (Group) selectedFormat.get("/");
                    List objs = root.getMetadata();   // get all attributes
                    Iterator iter = objs.iterator();

                    while (iter.hasNext()) {
                        Attribute a = (Attribute) iter.next();
                        String name = a.getName();
                        // Each attribute is expected to hold a String array. A value of another
                        // type throws ClassCastException, which the catch below handles, leaving
                        // only the attributes read up to that point.
                        String[] values = (String[])a.getValue();
                        this._attributes.put(name, values[0]);

                    }

                    // The version check ignores case. Its value is stored as "Geometry Version",
                    // which replaces any root attribute of that name read above.
                    Group geometryGroup = (Group) selectedFormat.get("/Geometry");

                    if (geometryGroup != null) {
                        objs = geometryGroup.getMetadata();   // get all attributes
                        iter = objs.iterator();

                        while (iter.hasNext()) {
                            Attribute a = (Attribute) iter.next();
                            String name = a.getName();

                            if (name.equalsIgnoreCase("Version")) {
                                String[] values = (String[])a.getValue();

                                this._attributes.put("Geometry Version", values[0]);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // The error is printed rather than rethrown, so readFileAttributes still
                    // returns whatever was put into the map before the failure.
                    String errorMsg = "An exception occurred while reading data from HDF5 file: " + filePath;
                    System.out.println(errorMsg);
                    ex.printStackTrace();
                } finally {
                    if (selectedFormat != null) {
                        try {
                            selectedFormat.close();
                        } catch (Exception ex1) {
                            // ignore
                        }
                    }
                }
            }
        }


        return this._attributes;
    }
}
