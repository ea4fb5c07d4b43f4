package hms.util;

/**
 * One parsed line of a project text file: the keyword before the first colon (with its blanks
 * removed) and the text after it.
 * <p>
 * The readers of the project files fill lists of these ({@link DataTimeUtil#readBlock}); each
 * component then walks the list, takes the entries whose keyword it knows and flags them so that
 * no other reader takes them again. The parts of the program call the keyword {@code key},
 * {@code name}, {@code keyword} or {@code tag}, the text {@code value} or {@code data}, and the
 * flag {@code processed}, {@code handled}, {@code used}, {@code consumed}, {@code loaded},
 * {@code done} or {@code ignored}; each name is kept here as the files use it.
 */
public class PropertyEntry {

    /** The keyword, blanks removed (for example {@code "EndParameterSet"}). */
    public final String key;
    public final String name;
    public final String keyword;
    public final String tag;

    /** The text after the first colon, trimmed; empty when the line has none. */
    public final String value;
    public final String data;

    /** Set by the reader that took this entry. */
    public boolean processed;
    public boolean handled;
    public boolean used;
    public boolean consumed;
    public boolean loaded;
    public boolean done;
    public boolean ignored;

    public PropertyEntry(String key, String value) {
        this.key = key;
        this.name = key;
        this.keyword = key;
        this.tag = key;
        this.value = value;
        this.data = value;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    @Override
    public String toString() {
        return key + ": " + value;
    }
}
