package hms.model.data.event;

import hms.model.data.ChangeListener;

import hms.model.data.GridEntryType;
import hms.model.data.grid.mapping.MappingType;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The file a grid item's data comes from and, for a DSS file, the DSS path inside it. Whether the
 * source is DSS follows from the file's extension. Listeners attached through ChangeListener are
 * told when the file name changes (onNameChanged) and when the DSS path changes (onValueChanged).
 */
public class ChangeNotifier {

    private final List<ChangeListener> listeners = new ArrayList<>();

    private String filePath;

    private String dssPath;

    /** How the file's values map to the grid's values (roughness grids); NONE by default. */
    private MappingType mappingType = MappingType.NONE;

    public ChangeNotifier(String filePath) {
        this(filePath, "");
    }

    public ChangeNotifier(String filePath, String dssPath) {
        this.filePath = filePath == null ? "" : filePath;
        this.dssPath = dssPath == null ? "" : dssPath;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The source a grid's property block names: its "File Name" and, for a DSS file, its
     * "DSS Pathname" entries (as describe writes them).
     */
    public static ChangeNotifier fromProperties(List<PropertyEntry> properties) {
        String file = "";
        String path = "";
        for (PropertyEntry property : properties) {
            if (property.key.equalsIgnoreCase("FileName")) {
                file = property.value;
            } else if (property.key.equalsIgnoreCase("DSSPathname")) {
                path = property.value;
            }
        }
        ChangeNotifier result = new ChangeNotifier(file, path);
        for (PropertyEntry property : properties) {
            if (property.key.equalsIgnoreCase("ValueMapper") && property.value.equalsIgnoreCase("Index")) {
                result.mappingType = MappingType.INDEXED;
            }
        }
        return result;
    }

    /** A source of the same file and DSS path as the given one, with the given value mapping. */
    public static ChangeNotifier create(ChangeNotifier source, MappingType mappingType) {
        ChangeNotifier result = source.copy();
        result.mappingType = mappingType == null ? MappingType.NONE : mappingType;
        return result;
    }

    public MappingType getMappingType() {
        return mappingType;
    }

    /** A source of the same file and DSS path as the given one. */
    public static ChangeNotifier fromDataSource(ChangeNotifier source) {
        return source.copy();
    }

    /** Takes the file and DSS path of the given source, telling the listeners of each change. */
    public void applyDataSource(ChangeNotifier source) {
        setFileName(source.getFilePath());
        setDssPath(source.getDssPath());
    }

    /** Writes the source's lines of a grid's property block. */
    public void describe(PrintWriter out) {
        // The grid store reads a block back as a grid file (not a DSS record) by this line.
        GridEntryType type = getSourceType();
        if (type == GridEntryType.ASCII || type == GridEntryType.GEOTIFF) {
            out.println("     Data Source Type: " + type);
        }
        out.println("     File Name: " + getFilePath());
        if (!getDssPath().isEmpty()) {
            out.println("     DSS Pathname: " + getDssPath());
        }
        // A grid file whose values map by index (its table is in the project's DSS file).
        if (mappingType == MappingType.INDEXED) {
            out.println("     Value Mapper: Index");
        }
    }

    public void writeDetails(PrintWriter out) {
        describe(out);
    }

    public String getPath() {
        return getFilePath();
    }

    /** The record of the file the data are in: the DSS pathname for a DSS file. */
    public String getDataPath() {
        return getDssPath();
    }

    public String getDatasetName() {
        return getDssPath();
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return filePath;
    }

    /** The DSS file the record is in (the file path of a DSS source). */
    public String getDssFileName() {
        return filePath;
    }

    public void setFileName(String fileName) {
        String value = fileName == null ? "" : fileName;
        if (value.equals(filePath)) {
            return;
        }
        filePath = value;
        for (ChangeListener listener : List.copyOf(listeners)) {
            listener.onNameChanged(value);
        }
    }

    public String getDssPath() {
        return dssPath;
    }

    public String getPathname() {
        return dssPath;
    }

    /** The record's path inside the file (a DSS pathname); empty for single-grid files. */
    public String getInternalPath() {
        return dssPath;
    }

    public void setDssPath(String path) {
        String value = path == null ? "" : path;
        if (value.equals(dssPath)) {
            return;
        }
        dssPath = value;
        for (ChangeListener listener : List.copyOf(listeners)) {
            listener.onValueChanged(value);
        }
    }

    /** How the grid's data are entered, told by the file's extension (.dss, .asc, .tif). */
    public GridEntryType getSourceType() {
        String name = filePath.toLowerCase();
        for (GridEntryType type : List.of(GridEntryType.EXTERNAL_DSS,
                GridEntryType.ASCII, GridEntryType.GEOTIFF)) {
            for (String extension : type.getFileExtensions()) {
                if (name.endsWith("." + extension)) {
                    return type;
                }
            }
        }
        return GridEntryType.UNSPECIFIED;
    }

    /** The same as {@link #getSourceType} (the grid editor's name for it). */
    public GridEntryType getEntryType() {
        return getSourceType();
    }

    public boolean isDss() {
        return filePath.toLowerCase().endsWith(".dss");
    }

    public void addListener(ChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /** Drops all listeners. */
    public void dispose() {
        listeners.clear();
    }

    /** The same file, DSS path and value mapping, with no listeners. */
    public ChangeNotifier copy() {
        ChangeNotifier result = new ChangeNotifier(filePath, dssPath);
        result.mappingType = mappingType;
        return result;
    }

    public boolean equals(ChangeNotifier other) {
        return other != null && filePath.equals(other.filePath) && dssPath.equals(other.dssPath)
                && mappingType == other.mappingType;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChangeNotifier source && equals(source);
    }

    @Override
    public int hashCode() {
        return Objects.hash(filePath, dssPath, mappingType);
    }

    public static class Builder {

        private String filePath = "";

        private String dssPath = "";

        public Builder setFilePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public Builder setPath(String filePath) {
            return setFilePath(filePath);
        }

        public Builder setDssPath(String dssPath) {
            this.dssPath = dssPath;
            return this;
        }

        public ChangeNotifier build() {
            return new ChangeNotifier(filePath, dssPath);
        }
    }
}
