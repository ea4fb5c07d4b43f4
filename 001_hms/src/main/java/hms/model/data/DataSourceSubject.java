/*
 * Keeps a data source's last-modified stamp and a list of TimeObserver callbacks that are told
 * whenever the stamp is refreshed. Observers join and leave through addObserver and
 * removeObserver, normally from the TimeObserver constructor and its detach method. Every access
 * to the list locks on the list itself. notifyObservers stamps the current time and then calls
 * each observer in the order they were added, unless setEnabled(false) has turned notifications
 * off. printLastModified converts the stamp to display time when writing it, and loadLastModified
 * converts it back to data time when reading it.
 */
package hms.model.data;

import hec.heclib.util.HecTime;

import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * DataSourceSubject is the base class for what could be called a Subject in
 * the Observer Pattern.  The DataSourceSubject class can accept a Time
 * Observer object.
 */
public class DataSourceSubject {
	/** List of data source notification observers */
	private List<TimeObserver> observers;
	
	/** Time the data source last changed */
	private HecTime lastModified;
	
	/** True if allowing time change notifications to observers */
	private boolean enabled;
	
	/**
	 * Default constructor.
	 */
	public DataSourceSubject() {
		// A new subject starts stamped with the current time, so it has a defined stamp before any
		// load.
		lastModified = new HecTime(10);
		lastModified.setCurrent();
		enabled = true;
		observers = new ArrayList<>();
	}

	/**
	 * Copy constructor.
	 * 
	 * @param dataSource
	 *            the data source to copy.
	 */
	public DataSourceSubject(DataSourceSubject dataSource) {
		// Only the stamp value is copied. The new object starts enabled with no observers, even if
		// the source was disabled.
		lastModified = new HecTime(dataSource.lastModified);
		
		// If we are copying this, assume we are copying the contents, but ultimately 
		// the observers will not be valid when the new entity is created.  So, we start
		// the new entity with no observers.
		enabled = true;
		observers = new ArrayList<>();
	}
	
	/**
	 * Adds an observers to the notification list.
	 * <p>
	 * Note: Observers will be notified in the order they are added. 
	 * @param observer Observer to add
	 */
	public void addObserver(TimeObserver observer) {
		synchronized (observers) {	
			observers.add(observer);
		}
	}

	/**
	 * Removes a observers from the notification list.
	 * @param observer Observer to remove
	 */
	public void removeObserver(TimeObserver observer) {
		synchronized (observers) {
			observers.remove(observer);
		}
	}
	
	/**
	 * Gets a copy of the observers list
	 * @return List of observers.
	 */
	protected List<TimeObserver> getObservers() {
		synchronized (observers) {
			return new ArrayList<>(observers);
		}
	}
	
	/**
	 * Disposes all observers in the observers list.
	 */
	public void disposeObservers() {
		if(observers == null) return;
		if(observers.size() > 0) {
			synchronized (observers) {
				// Loops over a copy from getObservers, because each detach calls removeObserver,
				// which shrinks the live list; looping over the live list directly would throw
				// ConcurrentModificationException. The lock is reentrant, so the nested lock in
				// removeObserver does not block.
				for(TimeObserver obs: getObservers()) {
					obs.detach();
				}
				// Clears what detach left behind, such as a second entry for the same observer:
				// remove drops one occurrence per call, and that observer's second detach finds
				// its subject already null.
				observers.clear();
			}
		}
	}

	/**
	 * Notifies the observers of a changes to the time.
	 */
	public void notifyObservers() {
		// When disabled, neither the stamp nor the observers change, so a batch of edits made
		// between setEnabled(false) and setEnabled(true) leaves the stamp untouched.
		if(!enabled) return;
		lastModified.setCurrent();
		List<TimeObserver> observersCopy = null;
		// Takes the snapshot under the lock and calls observers outside it, so an observer can add
		// or remove observers, including itself, inside onTimeChanged without disturbing this
		// loop.
		synchronized (observers) {
			observersCopy = new ArrayList<>(observers);
		}
		for(TimeObserver observer: observersCopy) {
			// Each observer receives the lastModified field itself, not a copy from
			// getLastModified.
			observer.onTimeChanged(lastModified);
		}
	}
	
	/**
	 * Sets the last modified date and time.
	 * @param time Time to set
	 */
	public void setLastModified(HecTime time) {
		// Copies the value into the HecTime already held. Unlike notifyObservers, this does not
		// notify observers.
		lastModified.set(time);
	}
	
	/**
	 * Enables/Disables notification to observers of time changes.  When
	 * updating a DataSource, intermediate values may change before the
	 * entire update is complete.  To avoid notifying observers that a change
	 * has changed, you may disable notifies, and then enabled them when done.
	 * @param enable True to enable the listener.  False otherwise.
	 */
	public void setEnabled(boolean enable) {
		enabled = enable;
	}
	
	/**
	 * Gets whether this listener is enable.  By default, the listener is enabled.
	 * @return True if the DataSourceSubject is enabled.
	 */
	protected boolean isEnabled() {
		return enabled;
	}

	/**
	 * Outputs the optional Last Modified date and time when the data source
	 * was last updated, in a UI agnostic format.
	 * <p>
	 * <b>Note:</b> The time that is written out is a Display Time, which is the 
	 * displayed time in the GUI.
	 * </p>
	 * @param writer Object to which to write the last modified date and time.
	 * @return Result of the output operation (0 is success).
	 */
	public int printLastModified(PrintWriter writer) {
    	// Nothing is written when the stamp is undefined. The method returns 0 in both cases.
    	if(getLastModified().isDefined()) {
    		HecTime displayTime = DataTimeUtil.toDisplayTime(getLastModified());
    		writer.println("     Last Modified Date: " + displayTime.date()); //$NON-NLS-1$
    		writer.println("     Last Modified Time: " + displayTime.time()); //$NON-NLS-1$
    	}
		return 0;
	}

	/**
     * Reads the optional Last Modified date and time when the data source was
     * last updated.
     * 
     * @param records Property Entries to process
     */
	public void loadLastModified(List<PropertyEntry> records) {
		int iRecords = records.size();
		// Date and time entries may come in any order. Both are merged into this one value before
		// the conversion below.
		HecTime lastModifiedTime = new HecTime(0);
		for(int i=0; i<iRecords; i++) {
			PropertyEntry pe = records.get(i);
			// Entries already consumed by another reader are skipped, so each record is applied
			// only once.
			if(pe.used) continue;
			// Entries with a null or empty name are marked used so that later readers skip them
			// too.
			if(pe.name == null || pe.name.length() < 1)	{
			    pe.used = true;
			    continue;
			}
			if(pe.name.compareToIgnoreCase("lastmodifieddate") == 0) { //$NON-NLS-1$
				// An entry with an empty value stays unused, and any date or time part already
				// read is kept.
				if(pe.value == null || pe.value.length() <= 0) continue;
				lastModifiedTime.setDate(pe.value);
				pe.used = true;
			}
			else if(pe.name.compareToIgnoreCase("lastmodifiedtime") == 0) { //$NON-NLS-1$
				if(pe.value == null || pe.value.length() <= 0) continue;
				lastModifiedTime.setTime(pe.value);
				pe.used = true;
			}
		}
		// The stored stamp is replaced only when the parsed value is defined; otherwise the
		// existing stamp stays. The value was written in display time by printLastModified, so it
		// is converted back to data time here.
		if(lastModifiedTime.isDefined()) {
			HecTime dataTime = DataTimeUtil.toDataTime(lastModifiedTime);
			setLastModified(dataTime);
		}
	}

	/**
	 * Get the read-only last modified time
	 * @return Copy of the last modified time
	 */
	public HecTime getLastModified() {
		// Returns a copy, so callers can change the stamp only through setLastModified or
		// notifyObservers.
		return new HecTime(lastModified);
	}
}
