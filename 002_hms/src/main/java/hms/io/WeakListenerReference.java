package hms.io;

import java.beans.PropertyChangeListener;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

/**
	 * A class to hold <code>PropertyChangeListeners</code> weakly and yet correctly
	 * delete listeners when they are no longer needed. Equality and hash code
	 * follow the referenced listener, so a new reference to the same listener
	 * can be used to remove an existing one from a list.
	 */
	class WeakListenerReference extends WeakReference {
		/**
		 * Captured at construction because the listener may be collected later, and the hash must
		 * stay fixed while the reference is in a hashed collection.
		 */
		private final int listenerHash;

		private WeakListenerReference(PropertyChangeListener listener) {
			super(listener);
			listenerHash = listener.hashCode();
		}

		/**
		 * For lookups only: without a queue, this reference is never enqueued when its listener is
		 * collected.
		 */
		static WeakListenerReference create(PropertyChangeListener listener) {
			return (listener == null) ? null : new WeakListenerReference(listener);
		}

		/**
		 * For stored entries: the queue lets the owner learn when the listener has been collected.
		 */
		private WeakListenerReference(PropertyChangeListener listener, ReferenceQueue queue) {
			super(listener, queue);
			listenerHash = listener.hashCode();
		}

		static WeakListenerReference create(PropertyChangeListener listener, ReferenceQueue queue) {
			return (listener == null) ? null : new WeakListenerReference(listener, queue);
		}

		@Override
		public boolean equals(Object obj) { // To usefully remove stale cached listeners
			if (this == obj) {
				return true;
			}
			if (!(obj instanceof WeakListenerReference)) {
				return false;
			}
			Object myListener = get();
			Object thatListener = ((WeakListenerReference) obj).get();
			if (myListener == null || thatListener == null) {
				return false; // a cleared reference equals only itself
			}
			if (myListener == thatListener) {
				return true;
			}
			else {
				// Listeners with their own equals can match a different but equal listener
				// instance.
				return myListener.equals(thatListener);
			}
		}

		@Override
		public int hashCode() {
			return listenerHash;
		}
	}
