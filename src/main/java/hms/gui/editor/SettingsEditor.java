package hms.gui.editor;

import hms.model.basin.identifiers.Identifier;

/**
 * An editable text copy of one model's settings, as a basin-wide table row shows it: a named
 * value is set by its parameter key, the model it edits is identified, and refresh takes the
 * model's current values again.
 */
public interface SettingsEditor {

    String getName();

    /** Sets the value of the parameter with the given key from its text. */
    void setParameter(String key, String value);

    /** The model these settings belong to. */
    Identifier getModel();

    /** Takes the current values of the model again. */
    void refresh();
}
