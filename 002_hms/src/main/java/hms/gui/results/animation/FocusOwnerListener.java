package hms.gui.results.animation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The Class FocusOwnerListener.
 */
class FocusOwnerListener implements PropertyChangeListener {
	
	/** The popup host. */
	final TimeSlider popupHost;
	
	/**
	 * Instantiates a new focus owner listener.
	 *
	 * @param timeSlider the Time Slider
	 */
	FocusOwnerListener(TimeSlider timeSlider) {
		popupHost = timeSlider;
	}
	
	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent pce) {
		// Other properties from the same source are ignored, and a null event is skipped rather
		// than dereferenced.
		if (null != pce && "focusOwner".equals(pce.getPropertyName())) {
			popupHost.updatePopup();
		}
	}
}
