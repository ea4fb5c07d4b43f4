package hms.gui.raster;

/**
 * A classification method offered by the {@link RasterSymbologyPanel}: its name and which of the
 * min, max and classes rows it shows and lets the user edit.
 */
public class DataSourceChange {

    private final String name;
    private final boolean minVisible;
    private final boolean maxVisible;
    private final boolean classVisible;
    private final boolean minEditable;
    private final boolean maxEditable;
    private final boolean classEditable;

    public DataSourceChange(String name, boolean minVisible, boolean maxVisible, boolean classVisible,
            boolean minEditable, boolean maxEditable, boolean classEditable) {
        this.name = name;
        this.minVisible = minVisible;
        this.maxVisible = maxVisible;
        this.classVisible = classVisible;
        this.minEditable = minEditable;
        this.maxEditable = maxEditable;
        this.classEditable = classEditable;
    }

    public String getName() {
        return name;
    }

    public boolean isMinVisible() {
        return minVisible;
    }

    public boolean isMaxVisible() {
        return maxVisible;
    }

    public boolean isClassVisible() {
        return classVisible;
    }

    public boolean isMinEditable() {
        return minEditable;
    }

    public boolean isMaxEditable() {
        return maxEditable;
    }

    public boolean isClassEditable() {
        return classEditable;
    }
}
