package hms.gui.editors;

import hms.ObjectType;
import hms.gui.widgets.ComponentFactory;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * The base of the meteorologic and grid editor tabs. A tab tells whether its fields for an
 * object type differ from the model, writes them, loads them again and detaches from its model
 * (dispose; tasks it queued check {@code disposed} or {@code isDisposed} and do nothing once it is
 * set).
 * <p>
 * Tabs name the check isModified, isDirty or hasChanges, and the write apply, applyToModel or
 * save; each name passes to the next, so the host reaches a tab through isModified and apply.
 */
@SuppressWarnings("serial")
public abstract class BaseMetPanel extends JPanel {

    /** Set by dispose; queued updates do nothing once it is set. */
    protected boolean disposed;

    /** The same flag, as some tabs name it. */
    protected boolean isDisposed;

    /** A filler for the third column of a row. */
    protected Component createFiller() {
        return ComponentFactory.createFiller();
    }

    public boolean isModified(ObjectType type) {
        return isDirty(type);
    }

    public boolean isDirty(ObjectType type) {
        return hasChanges(type);
    }

    /** The last of the check names; a tab with no fields for the type has no changes. */
    public boolean hasChanges(ObjectType type) {
        return false;
    }

    /** Whether the tab can be left for the object type; a tab with nothing to check allows it. */
    public boolean isValidFor(ObjectType type) {
        return true;
    }

    /** Writes the fields to the model; true when done. */
    public boolean apply() {
        return applyToModel();
    }

    public boolean applyToModel() {
        return save();
    }

    /** The last of the write names; a tab with no fields writes nothing. */
    public boolean save() {
        return true;
    }

    /** Loads the fields again from the model. */
    public void refresh() {
    }

    /** Clears what the tab built for its model. */
    public void reset() {
    }

    /** Detaches the tab from its model. */
    public void dispose() {
    }

    /** Shows a status text for the tab's model. */
    public void setStatus(String text) {
    }

    /** Shows the name of the meteorologic model the tab edits. */
    public void setMetName(String name) {
    }
}
