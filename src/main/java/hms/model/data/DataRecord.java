package hms.model.data;

/**
 * A record of values that the data record writer (ModelRegistry.getDataRecordWriter) puts in the
 * store: a time-series record (TimeSeriesRecord), written to a store file under a pathname.
 */
public interface DataRecord {

	void setDssFile(String fileName);

	void setPathname(String pathname);

	/** Writes the values to the store file and pathname set; the store's status, -1 when nothing is written. */
	int flush();
}
