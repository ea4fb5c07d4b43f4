package hms.fileutil;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hdf.object.Attribute;
import hdf.object.Datatype;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.h5.H5Datatype;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Builds and removes the group path of a 2-D flow area and reads the file's projection back
 * through Hdf5Helper.
 */
class Hdf5HelperTest {

    private static final String[] AREA = {"Geometry", "2D Flow Areas", "Area 1"};

    @TempDir
    Path dir;

    @Test
    void createsFindsAndDeletesGroupsAndReadsTheProjection() {
        String path = dir.resolve("geometry.h5").toString();
        FileFormat format = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
        FileFormat file = format.createFile(path, FileFormat.FILE_CREATE_OPEN);
        file.open();
        Group root = (Group) file.get("/");

        Group area = Hdf5Helper.getOrCreateGroup(file, root, AREA);
        assertEquals("/Geometry/2D Flow Areas/Area 1", area.getFullName());
        // A second call finds the existing levels instead of creating them again.
        assertEquals(area.getFullName(), Hdf5Helper.getOrCreateGroup(file, root, AREA).getFullName());
        assertTrue(Hdf5Helper.groupExists(file, root, AREA));

        // Only the last level goes; the levels above it stay.
        Hdf5Helper.deleteGroup(file, root, AREA);
        assertFalse(Hdf5Helper.groupExists(file, root, AREA));
        assertTrue(Hdf5Helper.groupExists(file, root, new String[] {"Geometry", "2D Flow Areas"}));
        file.close();

        assertEquals("", Hdf5Helper.readProjection(path));

        file = format.createFile(path, FileFormat.FILE_CREATE_OPEN);
        file.open();
        String wkt = "PROJCS[\"NAD83 / UTM zone 15N\"]";
        file.writeAttribute((Group) file.get("/"),
                new Attribute("Projection", new H5Datatype(Datatype.CLASS_STRING, -1, -1, -1), new long[] {1}, new String[] {wkt}),
                false);
        file.close();

        assertEquals(wkt, Hdf5Helper.readProjection(path));
    }
}
