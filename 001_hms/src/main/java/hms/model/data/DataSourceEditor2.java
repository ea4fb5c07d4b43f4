package hms.model.data;

/**
 * Interface for data source editors.
 *
 */
public interface DataSourceEditor2 {
	/**
	 * Get the name of data source editor
	 * @return Name of data source editor
	 */
	public String getName();
	/**
	 * Check if the data source is dirty
	 * @return True if dirty, otherwise false
	 */
	public boolean isDirty();
	/**
	 * Add an editor entry
	 * @param editable the editable name
	 * @param initValue the initial value of editable
	 */
	public void addEntry(String editable, String initValue);
	/**
	 * Update an editor entry
	 * @param editable the editable name
	 * @param value the new value of the editable
	 */
	public void updateEntry(String editable, String value);
	/**
	 * Remove an editor entry
	 * @param editable the editable name
	 */
	public void removeEntry(String editable);
}
