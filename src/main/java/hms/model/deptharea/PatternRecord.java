package hms.model.deptharea;

/**
 * The settings record of a depth-area analysis: a key naming it, a value, a timeout in seconds
 * and a note. The analysis settings task sets key, value and timeout; the note tasks find the
 * record by the analysis name and its key and write the note.
 */
public class PatternRecord {

    private String key = "";
    private String value = "";
    private int timeout;
    private String note = "";

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key == null ? "" : key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value == null ? "" : value;
    }

    /** The timeout in seconds. */
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note == null ? "" : note;
    }
}
