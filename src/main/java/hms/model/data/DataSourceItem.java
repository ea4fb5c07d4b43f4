package hms.model.data;

import java.io.PrintWriter;
import java.util.List;

import hms.model.data.grid.DataItem;
import hec.heclib.util.HecTime;

/**
 * A data item whose values come through a data source of variants: a gage (DataGage) or a grid
 * record (GridRecord, through DataItem). It keeps the observers and last-modified stamp of
 * DataSourceSubject and adds what the items share: whether the item changed since it was read,
 * whether it is locked against edits, switching notifications off during loads and copies, and
 * the calls by which its data source reports changes of the default variant's DSS file and
 * pathname.
 */
public abstract class DataSourceItem extends DataSourceSubject implements DataSourceEditor2 {

    private boolean changed;

    private boolean locked;

    protected DataSourceItem() {
        super();
    }

    protected DataSourceItem(DataSourceItem source) {
        super(source);
    }

    /** The item's name: a gage overrides this, a grid record answers its DataItem name. */
    @Override
    public String getName() {
        return this instanceof DataItem item ? item.getName3() : "";
    }

    /** The name the gage manager files the item under. */
    public String getName4() {
        return getName();
    }

    /** Switches notifications to observers off while an item is loaded or copied, and back on. */
    public void setNotificationsEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /** The observers of the item (adapters of tables, editors and models). */
    protected List<TimeObserver> getListeners() {
        return getObservers();
    }

    /** Records a change of the item and tells its observers. */
    protected void markChanged() {
        changed = true;
        notifyObservers();
    }

    protected boolean isUnchanged() {
        return !changed;
    }

    @Override
    public boolean isDirty() {
        return changed;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isEditable() {
        return !isLocked();
    }

    /** The stored-record entries of the item (F part and pathname) changed. */
    @Override
    public void addEntry(String f, String p) {
        markChanged();
    }

    @Override
    public void updateEntry(String f, String p) {
        markChanged();
    }

    @Override
    public void removeEntry(String f) {
        removeEntry(f, "");
    }

    public void removeEntry(String f, String p) {
        markChanged();
    }

    /** The item's name changed. */
    public void onNameChanged(String name) {
        markChanged();
    }

    /** Closes the item: its observers are let go. */
    public void dispose() {
        disposeObservers();
    }

    /** Writes the lines every item shares (its last-modified date and time). */
    protected void writeBaseDescription(PrintWriter writer) {
        printLastModified(writer);
    }

    protected void describeProperties(PrintWriter writer) {
        writeBaseDescription(writer);
    }

    protected HecTime getLastModifiedTime() {
        return getLastModified();
    }

    // ------------------------------------------------------------------ data source changes

    /** The DSS file of the data source changed. */
    public void dataSourceFileChanged(String fileName) {
        markChanged();
    }

    /** The default variant (first) of the data source changed its DSS pathname (second). */
    public void dataSourceChanged(String first, String second) {
        markChanged();
    }

    /** Another variant (first) of the data source changed its DSS file or pathname (second). */
    public void dataSourceUpdated(String first, String second) {
        markChanged();
    }

    /** A flag or value of the item shown with its location changed. */
    public void notifyFlagChanged() {
        markChanged();
    }

    /** Told by the default variant that its DSS file changed. */
    void notifyDssFilePathChanged(String variantName, String path) {
        dataSourceFileChanged(path);
    }

    /** Told by the default variant that its DSS pathname changed. */
    void notifyDssPathnameChanged(String variantName, String path) {
        dataSourceChanged(variantName, path);
    }
}
