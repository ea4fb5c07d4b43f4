/*
 * Collects settings for a geometry reader and, in build, checks the HDF5 file before making one.
 * build refuses a blank file name, reads the file's attributes, derives a unit system code from
 * "Units System", and then picks by version. A "Geometry Version" is checked first; without one,
 * "File Version" must name HEC-HMS or HEC-RAS within a version range. Every refusal is sent to
 * ErrorProcessor and then thrown as IllegalArgumentException, so a caller either gets a
 * GeometryHdfReader or an exception.
 */
package hms.geometry.hdf;

import hdf.object.Attribute;
import hdf.object.FileFormat;
import hdf.object.Group;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.Subbasin2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeometryReaderBuilder {

    /**
     * These fields are package-private because the GeometryReader constructor reads them directly
     * from the builder instance it is given.
     */
    String fileName;
    String projectName;
    String units;
    String description;
    Subbasin2 basin;
    String subbasinName;
    boolean includeGrid;
    int unitSystem;
    boolean validated;

    /**
     * This matches Java's default for a boolean, so a builder that never calls withIncludeGrid or
     * loadAll leaves it false.
     */
    public GeometryReaderBuilder() {
        includeGrid = false;
    }

    public GeometryReaderBuilder withFileName(String value) {
        this.fileName = value;
        return this;
    }

    public GeometryReaderBuilder withProjectName(String value) {
        this.projectName = value;
        return this;
    }

    public GeometryReaderBuilder withDescription(String value) {
        this.description = value;
        return this;
    }

    public GeometryReaderBuilder withBasin(Subbasin2 value) {
        this.basin = value;
        return this;
    }

    public GeometryReaderBuilder withIncludeGrid(boolean value) {
        this.includeGrid = value;
        return this;
    }

    /**
     * unitSystem is set before any reader is constructed, because GeometryReader's constructor
     * copies builder.unitSystem at that point.
     */
    public GeometryReader build() {
        GeometryReader geometryReader = null;
        Object[] args = new Object[1];
        args[0] = fileName;

        // A null name is checked before isBlank is called, and a name of only whitespace is
        // refused as well, before any file access.
        if (fileName == null || fileName.isBlank()) {
            ErrorProcessor.notifyError(19500,
                    args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new IllegalArgumentException("File name is required");
        }

        // readAttributes never returns null; a missing or unreadable file gives an empty map, and
        // with no "File Version" that case is refused below.
        Map fileAtts = readAttributes(fileName);
        // 0 = unknown, 1 = US customary, 2 = SI
        this.unitSystem = 0;
        // A file without a Units System attribute (or one that is no HDF5 file) leaves 0; a file
        // without a version is then refused below.
        String units = (String)fileAtts.getOrDefault("Units System", "");

        // Only the prefix is tested, so "US Customary" gives 1 and "SI Units" gives 2, while any
        // other text leaves 0.
        if (units.startsWith("US")) {
            this.unitSystem = 1;
        } else if (units.startsWith("SI")) {
            this.unitSystem = 2;
        }

        // A non-empty geometry version takes priority, and the file version is then not read at
        // all.
        String geomVersion = (String)fileAtts.get("Geometry Version");

        if (geomVersion == null || geomVersion.isEmpty()) {
            String fileVersion = (String)fileAtts.get("File Version");

            if (fileVersion == null || fileVersion.isBlank()) {
                ErrorProcessor.notifyError(19500,
                        args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new IllegalArgumentException("File version is required");
            }

            int[] ver = parseVersion(fileVersion);

            // The product test ignores case, while the version numbers come from parseVersion. For
            // example, "HEC-HMS 4.10" parses to [4,10,0], which compares above [4,7,0] and is
            // accepted.
            if (fileVersion.toUpperCase().startsWith("HEC-HMS")) {
                if (compareVersions(ver, new int[] {4,7,0}) < 0) {
                    ErrorProcessor.notifyError(19503,
                            args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new IllegalArgumentException("This geometry cannot be read successfully.  Please update using a newer version of HEC-HMS.");
                } else {
                    geometryReader = new GeometryHdfReader(this);
                }
            } else if (fileVersion.toUpperCase().startsWith("HEC-RAS")) {

                // Both bounds are inclusive: 5.0.7 and 6.0.0 are accepted, 5.0.6 is refused as too
                // old and 6.0.1 as too new. The three branches cover every outcome of the
                // comparisons, so this path always ends with a reader or an exception.
                int[] minVersion = {5,0,7};
                int[] maxVersion = {6,0,0};

                if (compareVersions(ver, minVersion) < 0) {
                    ErrorProcessor.notifyError(19501,
                            args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new IllegalArgumentException("This geometry cannot be read successfully.  Please update using a newer version of HEC-RAS.");
                } else if (compareVersions(ver, minVersion) >= 0 && compareVersions(ver, maxVersion) <= 0) {
                    geometryReader = new GeometryHdfReader(this);
                } else if (compareVersions(ver, maxVersion) > 0) {
                    ErrorProcessor.notifyError(19502,
                            args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new IllegalArgumentException("This geometry cannot be read successfully.  Please update using an older version of HEC-RAS.");
                }
            } else {
                ErrorProcessor.notifyError(19500,
                        args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new IllegalArgumentException("File version names no known product");
            }
        } else {
            // Only a lower bound is enforced here; for example 1.0.17 and 1.0.20 both give a
            // reader, while 1.0.3 is refused.
            int[] ver = parseVersion(geomVersion);

            int[] minVersion = {1,0,4};
            int[] maxVersion = {1,0,17};

            if (compareVersions(ver, minVersion) < 0) {
                ErrorProcessor.notifyError(19501,
                        args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new IllegalArgumentException("This geometry cannot be read successfully.  Please update using a newer version of HEC-RAS.");
            } else {
                geometryReader = new GeometryHdfReader(this);
            }
        }

        return geometryReader;
    }

    /**
     * This does the same read as GeometryAttributeReader.readFileAttributes but builds a new map
     * on each call. If the HDF5 format is unavailable, an error is reported and an empty map is
     * returned.
     */
    private Map readAttributes(String filePath) {
        Map atts = new HashMap();

        FileFormat format = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);

        if (format == null) {
            Object[] args = new Object[1];
            args[0] = filePath;
            ErrorProcessor.notifyError(17952,
                    args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        } else {
            FileFormat selectedFormat = null;
            try {
                selectedFormat = format.createInstance(filePath, 2);
                selectedFormat.open();

                /* Read the attributes of the root group. */
                Group root = (Group) selectedFormat.get("/");
                List objs = root.getMetadata();   // get all attributes
                Iterator iter = objs.iterator();

                while (iter.hasNext()) {
                    Attribute a = (Attribute) iter.next();
                    String name = a.getName();
                    String[] values = (String[])a.getValue();
                    atts.put(name, values[0]);

                }

                Group geometryGroup = (Group) selectedFormat.get("/Geometry");

                if (geometryGroup != null) {
                    objs = geometryGroup.getMetadata();   // get all attributes
                    iter = objs.iterator();

                    while (iter.hasNext()) {
                        Attribute a = (Attribute) iter.next();
                        String name = a.getName();

                        if (name.equalsIgnoreCase("Version")) {
                            String[] values = (String[])a.getValue();

                            atts.put("Geometry Version", values[0]);
                        }
                    }
                }
            } catch (Exception ex) {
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

        return atts;
    }

    /**
     * Takes the first run of the text shaped like "a.b" or "a.b.c" and splits it at the dots,
     * leaving 0 in any part that is absent. For example, "HEC-RAS 5.0.7" gives [5,0,7], "1.0.17"
     * gives [1,0,17], and "HEC-HMS 4.10" gives [4,10,0]. Text with no such run gives [0,0,0],
     * which is below every minimum that build checks.
     */
    private int[] parseVersion(String version) {
        int[] verInts = new int[3];

        Pattern pattern = Pattern.compile("\\d*\\.\\d*\\.?\\d\\d?");
        Matcher matcher = pattern.matcher(version);

        if (matcher.find()) {
            String[] verParts = matcher.group().split("\\.");
            for (int i = 0; i < verParts.length; i++) {
                verInts[i] = Integer.parseInt(verParts[i]);
            }
        }

        return verInts;
    }

    /**
     * Compares part by part from the left and stops at the first difference, returning -1, 0 or 1.
     * For example, [4,10,0] against [4,7,0] returns 1 at the second part. Only the shorter array's
     * length is compared, so equal leading parts give 0.
     */
    private int compareVersions(int[] version1, int[] version2) {
        int result = 0;
        int i;
        int count = Math.min(version1.length, version2.length);

        for (i = 0; i < count; i++) {
            if (version1[i] < version2[i]) {
                result = -1;
                break;
            } else if (version1[i] > version2[i]) {
                result = 1;
                break;
            }
        }

        return result;
    }

    // The names the HDF import wizard (HdfImportDialog) builds a reader with.
    public GeometryReaderBuilder file(String value) { return withFileName(value); }
    /** The 2-D flow area to read (the reader's project name). */
    public GeometryReaderBuilder area(String value) { return withProjectName(value); }
    /** The subbasin the area is read for; the reader keeps the mesh under its name (description). */
    public GeometryReaderBuilder subbasinName(String value) { this.subbasinName = value; return withDescription(value); }
    public GeometryReaderBuilder subbasin(Subbasin2 value) { return withBasin(value); }
    /** Whether the boundary time series are read too. */
    public GeometryReaderBuilder loadAll(boolean value) { return withIncludeGrid(value); }
}
