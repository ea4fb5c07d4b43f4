/*
 * Base callback attached to a DataSourceSubject. Constructing one subscribes it, onTimeChanged
 * does nothing until a subclass overrides it, and detach unsubscribes it and drops the subject
 * reference.
 */
package hms.model.data;

import hec.heclib.util.HecTime;

/**
 * TimeObserver listens for changes in the last modified time stamp provided
 * by the DataSource.
 *
 */
public class TimeObserver {
	
	/** Subject of interest that will provide notifications */
	protected DataSourceSubject subject;
	
	/**
	 * Creates an observer for the subject (data source).
	 * @param dataSource Data Source (Data Subject to observe)
	 */
	public TimeObserver(DataSourceSubject dataSource) {
		subject = dataSource;
		// Registration happens in the constructor, so notifications can reach the observer as soon
		// as it exists.
		subject.addObserver(this);
	}
	
	/**
	 * Detaches this observer from the subject if it still exists.  Note that
	 * subject reference will be set to null in order to enable this object
	 * to get garbage collected for detached observers.
	 */
	public void detach() {
		try {
			// After the first detach, subject is null, so a repeated call throws
			// NullPointerException on this line. The catch absorbs it, which makes detach harmless
			// to repeat.
			subject.removeObserver(this);
			subject = null;
		}
		catch(NullPointerException err) {
			// Already detached; nothing to do.
		}
	}

	/**
	 * Accessor for a read-only version of subject.
	 * @return Reference to data source  Note: Will be null when an observer
	 * has been detached from the subject data source.
	 */
	protected DataSourceSubject getSubject() {
		return subject;
	}
	
	/**
	 * Notification of a change in data source time.
	 * @param time Time data source has last changed.
	 */
	public void onTimeChanged(HecTime time) {
		// Do nothing
	}
}
