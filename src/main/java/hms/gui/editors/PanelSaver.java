package hms.gui.editors;

import hms.ObjectType;

/**
 * A meteorologic editor tab the host saves: it tells whether its fields for an object type
 * differ from the model, writes them, loads them again and detaches from the model.
 */
public interface PanelSaver {

    boolean isModified(ObjectType type);

    boolean apply();

    void refresh();

    void dispose();
}
