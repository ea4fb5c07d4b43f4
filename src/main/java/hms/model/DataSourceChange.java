package hms.model;

/**
 * The owner of a {@link CanvasPosition}: the position tells it through markModified whenever one
 * of its values really changes, so the owner can record that it has unsaved changes.
 */
public interface DataSourceChange {

	/** Records that the owner's state has changed since it was last saved. */
	void markModified();
}
