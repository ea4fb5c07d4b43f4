package hms.model.data.datasource;

import hms.model.data.GageLoadContext;
import hms.model.data.GridEntryType;
import hms.model.data.Variant;
import hms.model.data.event.ChangeNotifier;
import hms.util.PropertyEntry;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

/**
 * Where a gage's or a grid record's data are kept: one or more variants, each a DSS file and
 * pathname with its time windows. The kind of source (manual entry, external DSS, modifiable DSS)
 * says which variant is read and written. As a ChangeNotifier it answers the file and DSS
 * pathname of its active variant, and tells its ChangeListeners when they change.
 */
public abstract class DataSource extends ChangeNotifier {

    protected DataSource() {
        super("", "");
    }

    /** The kind of source. */
    public abstract GridEntryType getType();

    @Override
    public GridEntryType getSourceType() {
        return getType();
    }

    /** The variant that is read and written now. */
    public abstract Variant getActiveVariant();

    /** The variants of the source, in the order they were read or added. */
    public abstract List<Variant> getVariants();

    /** The variant of the source (the active one). */
    public Variant getVariant() {
        return getActiveVariant();
    }

    /** The variant that holds the source's own data: the default variant, which is the active one. */
    public Variant getPrimaryVariant() {
        return getActiveVariant();
    }

    /** The variant of the given name, or else of the given DSS file; null if none. */
    public Variant findVariant(String key) {
        for (Variant variant : getVariants()) {
            if (variant.getName().equalsIgnoreCase(key)) {
                return variant;
            }
        }
        for (Variant variant : getVariants()) {
            if (!variant.getDssFilePath().isEmpty()
                    && new File(variant.getDssFilePath()).equals(new File(key))) {
                return variant;
            }
        }
        return null;
    }

    /** Whether the DSS pathname's C part follows the parameter of the item (manual entry). */
    public boolean usesGageParameter() {
        return getType() == GridEntryType.MANUAL_ENTRY;
    }

    public String getDssFileName() {
        return getActiveVariant().getDssFilePath();
    }

    @Override
    public String getFilePath() {
        return getDssFileName();
    }

    @Override
    public String getFileName() {
        return getDssFileName();
    }

    @Override
    public String getPathname() {
        return getActiveVariant().getDssPathname();
    }

    @Override
    public String getDssPath() {
        return getPathname();
    }

    @Override
    public boolean isDss() {
        return true;
    }

    /** Sets the DSS file of the active variant (the one the file getters answer) and tells the listeners. */
    @Override
    public void setFileName(String fileName) {
        getActiveVariant().setDssFilePath(fileName == null ? "" : fileName);
        super.setFileName(fileName);
    }

    /** Sets the DSS pathname of the active variant and tells the listeners. */
    @Override
    public void setDssPath(String path) {
        getActiveVariant().setDssPathname(path == null ? "" : path);
        super.setDssPath(path);
    }

    /** The DSS file of the active variant. */
    public File getLocation() {
        return new File(getDssFileName());
    }

    /** Reads the source's own entries (its variants) from the item's property list. */
    public abstract void read(List<PropertyEntry> entries, GageLoadContext context);

    public void loadProperties(List<PropertyEntry> entries, GageLoadContext context) {
        read(entries, context);
    }

    /** Writes the source's type and its variants into the item's block. */
    public abstract void describe(PrintWriter writer);

    public void writeDescription(PrintWriter writer) {
        describe(writer);
    }
}
