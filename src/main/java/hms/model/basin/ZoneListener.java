package hms.model.basin;

import java.util.List;

/**
 * Hears the changes of one zone. A listener overrides the callbacks it needs; the zone calls
 * dispose on each listener when it lets go of them.
 */
public interface ZoneListener
{
	default void nameChanged( String oldName, String newName ) {}

	default void descriptionChanged( String description ) {}

	default void elementAdded( String elementName ) {}

	default void elementRenamed( String oldName, String newName ) {}

	default void elementRemoved( String elementName ) {}

	/** The zone's records were read from a basin file. */
	default void parsed( List records ) {}

	default void dispose() {}
}
