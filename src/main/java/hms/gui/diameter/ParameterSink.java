package hms.gui.diameter;

/**
 * A table row whose parameters an expression can set by key (the expression calculator writes its
 * results through setValue). The row classes name the two operations in different ways: the
 * element row the row belongs to (getRow, getEditorRow, getSubbasin, getEntry or getType) and the
 * setting of one parameter (setValue, setParameter or setParameterValue). Each row class writes one
 * name of each, and the other names lead to it.
 */
public interface ParameterSink {

    default EditorRow getRow() {
        return getEditorRow();
    }

    default EditorRow getEditorRow() {
        return getSubbasin();
    }

    default EditorRow getSubbasin() {
        return getEntry();
    }

    default EditorRow getEntry() {
        return getType();
    }

    default EditorRow getType() {
        return getRow();
    }

    default void setValue(String key, String value) {
        setParameter(key, value);
    }

    default void setParameter(String key, String value) {
        setParameterValue(key, value);
    }

    default void setParameterValue(String key, String value) {
        setValue(key, value);
    }
}
