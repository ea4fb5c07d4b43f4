package hms.gui.basin;

import hms.Category;

import javax.swing.JPanel;

/**
 * A tab of the element editor window. The window asks every tab whether it edits a category
 * ({@link #hasCategory}), applies all tabs and then updates them ({@link #applyChanges},
 * {@link #updateChanges}), and deactivates them on close ({@link #deactivate}).
 * <p>
 * Tabs name these steps differently: the category test supports, isShownFor or appliesTo; the
 * write apply or commit; the release of their model listeners dispose or release; the reload
 * refresh, updateEditor or update. Each
 * step here runs every name, and a tab overrides the one it uses.
 */
@SuppressWarnings("serial")
public abstract class BasePanel extends JPanel {

    /** Whether this tab edits the category. */
    public boolean hasCategory(Category category) {
        return supports(category) || isShownFor(category) || appliesTo(category);
    }

    public boolean supports(Category category) {
        return false;
    }

    public boolean isShownFor(Category category) {
        return false;
    }

    public boolean appliesTo(Category category) {
        return false;
    }

    /** Whether the tab's fields for the category differ from the model; a tab with none has no changes. */
    public boolean isModified(Category category) {
        return false;
    }

    /** Whether the tab's fields differ from the model (the reservoir views' name). */
    public boolean isModified() {
        return false;
    }

    /** Writes the tab's fields to the model; true when done. */
    public boolean applyChanges() {
        return apply();
    }

    /** Writes the fields; true when done. */
    public boolean apply() {
        return commit();
    }

    /** The last of the write names; a tab with no fields of its own has nothing to write. */
    public boolean commit() {
        return true;
    }

    /** Loads the tab again from the model, after all tabs have been applied. */
    public void updateChanges() {
        refresh();
        updateEditor();
    }

    public void refresh() {
    }

    public void updateEditor() {
        update();
    }

    public void update() {
        reload();
    }

    public void reload() {
        refreshComponents();
    }

    public void refreshComponents() {
    }

    /** Detaches the tab from its model when the window closes. */
    public void deactivate() {
        dispose();
        release();
    }

    public void dispose() {
    }

    public void release() {
    }
}
