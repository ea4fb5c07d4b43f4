package hms.model.basin;

/**
 * A data item (gage, paired data, grid) that a closed basin model keeps watching for its basin:
 * BasinModel collects one per dependent data reference when the basin is released and closes
 * them when the basin is opened again or the model closes.
 */
public interface BasinComponent
{
	/** Stops listening to the data item. */
	void detach();

	/** Closing a component detaches it from its data. */
	default void close()
	{
		detach();
	}
}
