package hms.d;

/**
 * Tests on the keywords of project-file entries (see hms.util.DataTimeUtil for the file form).
 */
public final class RecordHelper {

    /** The keywords that open an element block of a basin file. */
    private static final String[] RECORD_NAMES = {"Basin", "Subbasin", "Reach", "Junction", "Reservoir",
            "Source", "Sink", "Diversion", "BasinSchematicProperties"};

    private RecordHelper() {
    }

    /** True for the keyword of the line that closes a block ("End:"). */
    public static boolean isRecordEnd(String key) {
        return key != null && key.equalsIgnoreCase("End");
    }

    public static boolean isEndOfRecord(String key) {
        return isRecordEnd(key);
    }

    public static boolean isBlockEnd(String key) {
        return isRecordEnd(key);
    }

    /** True for a keyword that opens a new block, so the entries of the current one are over. */
    public static boolean isRecordName(String key) {
        if (key == null) {
            return false;
        }
        for (String name : RECORD_NAMES) {
            if (name.equalsIgnoreCase(key)) {
                return true;
            }
        }
        return isRecordEnd(key);
    }
}
