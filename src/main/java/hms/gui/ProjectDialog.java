package hms.gui;

import hms.model.element.ComponentType;
import java.awt.Window;

/**
 * A window that belongs to one compute of the project (by name and kind): the dialog manager
 * closes it when that compute goes away or the project closes.
 */
public interface ProjectDialog {

    String getProjectName();

    ComponentType getProjectType();

    void close();

    /** Its compute failed: the window comes to the front again for the user to read. */
    default void redisplay() {
        if (this instanceof Window w) {
            w.setVisible(true);
            w.toFront();
        }
    }
}
