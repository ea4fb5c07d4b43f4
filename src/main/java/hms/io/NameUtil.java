package hms.io;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import hdf.object.Attribute;
import hdf.object.FileFormat;
import hdf.object.Group;
import hdf.object.HObject;

/**
 * Paths of groups and tables in an HDF5 file, given as the names from a starting group down
 * ({"Geometry", "2D Flow Areas", "Area 1"}).
 */
public final class NameUtil {

    private static final Logger LOG = Logger.getLogger(NameUtil.class.getName());

    private NameUtil() {
    }

    /** The full path of the names under the group ("/Geometry/2D Flow Areas"). */
    private static String pathOf(Group start, String[] names) {
        StringBuilder path = new StringBuilder(start.getFullName());
        for (String name : names) {
            if (path.length() == 0 || path.charAt(path.length() - 1) != '/') {
                path.append('/');
            }
            path.append(name);
        }
        return path.toString();
    }

    /** The group at the path, made with any missing group above it. */
    public static Group getOrCreateGroup(FileFormat file, Group start, String[] names) {
        Group group = start;
        for (String name : names) {
            HObject child = file.get(pathOf(group, new String[] {name}));
            group = child instanceof Group g ? g : file.createGroup(name, group);
        }
        return group;
    }

    public static boolean hasGroup(FileFormat file, Group start, String[] names) {
        return file.get(pathOf(start, names)) instanceof Group;
    }

    /** Removes the group at the path, with all it holds. */
    public static void deleteGroup(FileFormat file, Group start, String[] names) {
        HObject group = file.get(pathOf(start, names));
        if (group != null) {
            file.delete(group);
        }
    }

    /** True when a table (a data set, not a group) is at the path. */
    public static boolean hasAttributeTable(FileFormat file, Group start, String[] names) {
        HObject table = file.get(pathOf(start, names));
        return table != null && !(table instanceof Group);
    }

    public static void deleteAttributeTable(FileFormat file, Group start, String[] names) {
        HObject table = file.get(pathOf(start, names));
        if (table != null && !(table instanceof Group)) {
            file.delete(table);
        }
    }

    /**
     * The coordinate system the geometry file names in its root attribute "Projection"; empty when
     * the file has none or cannot be read.
     */
    public static String getProjection(String fileName) {
        FileFormat format = FileFormat.getFileFormat(FileFormat.FILE_TYPE_HDF5);
        FileFormat file = null;
        try {
            file = format.createInstance(fileName, FileFormat.READ);
            file.open();
            Group root = (Group) file.get("/");
            for (Object o : (List<?>) root.getMetadata()) {
                Attribute attribute = (Attribute) o;
                if (attribute.getName().equalsIgnoreCase("Projection")
                        && attribute.getValue() instanceof String[] value && value.length > 0) {
                    return value[0];
                }
            }
            return "";
        } catch (Exception e) {
            LOG.log(Level.WARNING, e, e::getMessage);
            return "";
        } finally {
            if (file != null) {
                file.close();
            }
        }
    }
}
