/*
 * Registers itself with a ChangeNotifier when constructed and offers empty hooks for name, value
 * and source changes, which subclasses override to react. detach unregisters it once and clears
 * the reference, so repeated detach calls do nothing.
 */
package hms.model.data;

import hms.model.data.event.ChangeNotifier;

/**
 * A ChangeListener object is used to watch for any changes in any of the Data 
 * Sources and Data Source elements.
 * <p>
 * To use the ChangeListener, create an object with the Change Notifier. The 
 * notifier is a master class that sends changes to other listeners.  This object
 * can be used as a passive listener, or can be subclassed to get the events.
 * 
 */
public class ChangeListener {
	/** Entity that tells listeners when there has been a change */
	private ChangeNotifier notifier;

	/**
	 * Constructor
	 *  
	 * @param changeNotifier Save a husk that contains a pointer to the 
	 * master source for changes.
	 */
	public ChangeListener(ChangeNotifier changeNotifier) {
		notifier = changeNotifier;
		// Registration happens in the constructor, so a subclass is registered before its own
		// constructor body runs and stays registered until detach.
		notifier.addListener(this);
	}
	
	/**
	 * Detach the husk from the master
	 */
	public void detach() {
		// The null check makes detach idempotent. Afterwards the object holds no reference to the
		// notifier.
		if(notifier != null) {
			notifier.removeListener(this);
			notifier = null;
		}
	}	

	/**
	 * Catches change events created when the name value changes in one of the
	 * Data Sources.
	 * 
	 * @param dataSourceName Name of the Data Source that has changed. 
	 */
	public void onNameChanged(String dataSourceName) {}
	
	/**
	 * Catches change events created when the value associated with the name has
	 * been changed.
	 * 
	 * @param name Name associated with this event.
	 */
	public void onValueChanged(String name) {}
	
	/**
	 * Catches changes in the data sources.
	 * 
	 * @param changedDataSource Reference to the DataSource that has changed
	 */
	public void onSourceChanged(ChangeNotifier changedDataSource) {}
}
