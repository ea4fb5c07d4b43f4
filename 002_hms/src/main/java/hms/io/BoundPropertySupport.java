package hms.io;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.ref.ReferenceQueue;
import java.util.LinkedList;
import java.util.WeakHashMap;

/**
 * <code>BoundPropertySupport</code> holds information on bound properties 
 *   the <code>source</code> object that are made available to
 *   <code>PropertyChange</code> listeners and fire 
 *   <code>PropertyChangeEvent</code> events.
 * 
 * A change is generated unless both the old and new values are non-null
 * and equal.
 * 
 * This class uses weak references so if listeners are no longer referenced
 * from elsewhere then the listeners can be garbage collected.
 * 
 * This is implements Serializable so the class could be serialized if needed.
 * 
 */
public class BoundPropertySupport 
	implements Serializable
{		
	/**
	 * Holds WeakListenerReference entries, not listeners, so registering a listener does not keep
	 * it alive.
	 */
	private transient LinkedList listeners;
	/**
	 * When set, maps a property name to a child support that is also given events for that name.
	 * Being transient, it is not serialized.
	 */
	private transient WeakHashMap childrenByName;	
	private Object source;
	/**
	 * References whose listeners were collected are enqueued here, which lets
	 * expungeStaleListeners drop them from the list.
	 */
	private transient ReferenceQueue staleListenerQueue = new ReferenceQueue();

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		staleListenerQueue = new ReferenceQueue();
	}
	
	/**
	 * The constructor is called to set the source object
	 * notifying <code>PropertyChangeListeners</code> of 
	 * <code>PropertyChangeEvent</code> events.
	 * 
	 * @param inSource The source of the event. 
	 */
	public BoundPropertySupport( Object inSource ){
		// Every event carries this source, and PropertyChangeEvent rejects a null one.
		if ( inSource == null ) throw new NullPointerException();
		this.source = inSource;
	}
	
	/**
	 * Add a listener.  It may then be notified with a <code>PropertyChangeEvent</code> 
	 * event if it is still in existence and a property changes.
	 *  
	 * @param inListener The listener being added.
	 */
	synchronized public void addListener(PropertyChangeListener inListener){
		if ( listeners == null ) {
			listeners = new LinkedList();
		}
		else {
			// Do some cleanup of garbage collected listeners
			expungeStaleListeners();
		}
		// Adding the same listener twice registers it twice, and it is then notified twice per
		// change.
		listeners.add( WeakListenerReference.create(inListener, staleListenerQueue) );	
	}
	
	/**
	 * Remove a listener.  It may be still in existence when removed.
	 * 
	 * @param inListener For remove.
	 */
	synchronized public void removeListener(PropertyChangeListener inListener){
		
		if ( listeners == null ){
			return;  // No listeners to remove
		}
			
		// Do some cleanup of garbage collected listeners
		expungeStaleListeners();
		// A fresh reference finds the stored entry because WeakListenerReference equality follows
		// the listener. Only the first matching entry is removed.
		listeners.remove(WeakListenerReference.create(inListener));
	}
	
	/**
	 * This method updates the listeners with a <code>PropertyChangeEvent</code>
	 * if the values are not equal.
	 * 
	 * @param propName The name of the property that changed.
	 * @param oldValObj The old value or null.
	 * @param newValObj The new value or null.
	 */
	public void firePropertyChange( String propName, Object oldValObj, Object newValObj ) 
	{
		// Equal non-null values give no event. If either value is null an event is always fired,
		// even for null to null.
		if( oldValObj != null && newValObj != null && oldValObj.equals(newValObj ) ){
			return; // Nothing to do 
		}
		
		// Thread code makes a copy of listeners and looks for a children to propagate
		LinkedList listenerCopy = null;
		// Only the child registered under this exact property name is given the event, and it
		// keeps this object's source.
		BoundPropertySupport bpsChild = null;
		// The list is copied under the lock and notified outside it. A listener that adds or
		// removes listeners during notification therefore does not change the current round.
		synchronized(this){
			if ( listeners != null )
				listenerCopy = (LinkedList)listeners.clone();
			
			if ( childrenByName != null && propName != null ) {
				// Pass on to children
				bpsChild = (BoundPropertySupport)(childrenByName.get(propName));	
			}
		}
		
		// Create the event
		PropertyChangeEvent evt = new PropertyChangeEvent(source, propName,	oldValObj, newValObj );
		
		// Handle listeners
		if ( listenerCopy != null ) {
			for (int i = 0; i < listenerCopy.size(); i++) {
				// A cleared reference yields null and is skipped. It stays in the list until the
				// next add or remove expunges it.
				PropertyChangeListener listener = ((PropertyChangeListener)((WeakListenerReference)listenerCopy.get(i)).get());
				if (listener != null)
				{
					listener.propertyChange(evt);
				}
			}
		}
		
		// Handle children
		if ( bpsChild != null ) {
			// Pass the existing event on
			bpsChild.firePropertyChange(evt);
		}
		
	}
	
	/**
	 * This method updates the listeners with a <code>PropertyChangeEvent</code>
	 * if the values are not equal.  It is used to pass on an event that
	 * already exists.
	 *  
	 * @param evt The event from the source object originally. 
	 */
	public void firePropertyChange( PropertyChangeEvent evt ) 
	{
		
		// Forwards an existing event unchanged, so listeners see the source where the change
		// began. The equality check is repeated because callers may invoke this directly.
		Object oldValObj = evt.getOldValue();
		Object newValObj = evt.getNewValue();
		String propName = evt.getPropertyName();

		if( oldValObj != null && newValObj != null && oldValObj.equals(newValObj ) ){
			return; // Nothing to do 
		}
		
		// Thread code makes a copy of listeners and looks for a children to propagate
		LinkedList listenerCopy = null;
		BoundPropertySupport bpsChild = null;
		synchronized(this){
			if ( listeners != null )
				listenerCopy = (LinkedList)listeners.clone();
			
			if ( childrenByName != null && propName != null ) {
				// Pass on to children
				bpsChild = (BoundPropertySupport)(childrenByName.get(propName));	
			}
		}
				
		// Handle listeners
		if ( listenerCopy != null ) {
			for (int i = 0; i < listenerCopy.size(); i++) {
				PropertyChangeListener listener = ((PropertyChangeListener)((WeakListenerReference)listenerCopy.get(i)).get());
				if (listener != null)
				{
					listener.propertyChange(evt);
				}
			}
		}
		
		// Handle children
		if ( bpsChild != null ) {
			// Pass the existing event on
			bpsChild.firePropertyChange(evt);
		}
		
	}

	/**
	 * This method runs through the list and discards any listeners
	 * which no longer have to be weakly referenced.
	 */
	private void expungeStaleListeners() {
		Object victim;
		// poll does not block, so only references the collector has already enqueued are removed.
		// A cleared reference equals only itself, so exactly the enqueued entry is removed.
		while ((victim = staleListenerQueue.poll()) != null) {
			listeners.remove(victim);
		}
	}
	
}
