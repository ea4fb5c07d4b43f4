package hms.gui.editor;

import hms.ModelEvent;
import hms.gui.widgets.ComponentFactory;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JPanel;

/**
 * The base of the 002 component editor panels. The editor window asks a panel whether a model
 * event finds it with unsaved changes (hasUnsavedChanges), has it apply its fields to the model
 * (apply), reload them from the model (refresh) and dispose it when the window closes; the
 * queued tasks of a panel check {@link #closed} and skip their work once it is set.
 * <p>
 * Panels name these steps in several ways; each name passes to the next, so a panel that
 * implements any one of them is reached through the first: hasUnsavedChanges, isModified,
 * shouldApply, acceptEvent, handleModelEvent; apply, applyEdits; refresh, refreshAll, reset;
 * dispose, release, close.
 */
public abstract class AbstractEditorPanel extends JPanel {

    private static Frame mainFrame;

    /** Set once the panel is closed; queued work checks it. */
    protected volatile boolean closed;
    /** Set once the panel is disposed. */
    protected volatile boolean disposed;
    /** Set when the panel holds edits the model does not have yet. */
    protected boolean modified;

    protected AbstractEditorPanel() {
        super();
    }

    /** The main window, owner of the dialogs the panels open. */
    public static void setMainFrame(Frame frame) {
        mainFrame = frame;
    }

    public static Frame getMainFrame() {
        return mainFrame;
    }

    // ---- changes

    /** Whether the panel holds edits that the model event would lose. */
    public boolean hasUnsavedChanges(ModelEvent event) {
        return isModified(event);
    }

    public boolean isModified(ModelEvent event) {
        return shouldApply(event);
    }

    public boolean shouldApply(ModelEvent event) {
        return acceptEvent(event);
    }

    public boolean acceptEvent(ModelEvent event) {
        return handleModelEvent(event);
    }

    /** The last of the names: a panel that marks its edits has unsaved changes while marked. */
    public boolean handleModelEvent(ModelEvent event) {
        return modified;
    }

    /** Marks the panel as holding edits the model does not have yet. */
    public void markChanged() {
        this.modified = true;
    }

    /** Whether the panel can take work (it is not closed). */
    public boolean isReady() {
        return !closed;
    }

    // ---- apply and reload

    /** Applies the fields to the model; false when a value was refused. */
    public boolean apply() {
        return applyEdits();
    }

    /** The last of the names: a panel with no edits of its own has nothing to apply. */
    public boolean applyEdits() {
        modified = false;
        return true;
    }

    /** Reloads the fields from the model. */
    public void refresh() {
        refreshAll();
    }

    public void refreshAll() {
        reset();
    }

    /** The last of the names: a panel without fields reloads nothing but repaints. */
    public void reset() {
        revalidate();
        repaint();
    }

    /** The met model was renamed; panels that show its name take the new one. */
    public void metNameChanged(String newName) {
        repaint();
    }

    /** A dialog the panel opened has closed on its own. */
    public void onDialogClosed() {
        repaint();
    }

    // ---- closing

    /** Detaches the panel from its model; it takes no more work. */
    public void dispose() {
        release();
    }

    public void release() {
        close();
    }

    /** The last of the names: the panel is marked closed and disposed. */
    public void close() {
        closed = true;
        disposed = true;
    }

    // ---- form fillers

    /** An empty cell of a form row. */
    protected Component createSpacer() {
        return ComponentFactory.createSpacer();
    }

    protected Component gridSpacer() {
        return ComponentFactory.createSpacer();
    }

    protected Component metNameSpacer() {
        return ComponentFactory.createSpacer();
    }
}
