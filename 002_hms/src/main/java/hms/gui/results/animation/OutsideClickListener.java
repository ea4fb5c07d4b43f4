package hms.gui.results.animation;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;

/**
 * The Class OutsideClickListener.
 */
class OutsideClickListener implements AWTEventListener {
	
	/** The popup host. */
	final TimeSlider popupHost;
	
	/**
	 * Instantiates a new outside click listener.
	 *
	 * @param timeSlider the Time Slider
	 */
	OutsideClickListener(TimeSlider timeSlider) {
		popupHost = timeSlider;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.AWTEventListener#eventDispatched(java.awt.AWTEvent)
	 */
	@Override
	public void eventDispatched(AWTEvent evt) {
		// The cast requires this listener to be registered for mouse events only; any other event
		// type would throw here.
		MouseEvent me = (MouseEvent) evt;
		Component component = me.getComponent();
		// Only presses count, and a null source also hides the popup. Only the toolbar and its
		// direct children keep the popup open; deeper descendants hide it.
		if (MouseEvent.MOUSE_PRESSED == evt.getID()
				&& (null == component
						|| !(component instanceof AnimationToolbar || component.getParent() instanceof AnimationToolbar))) {
			popupHost.hidePopup();
		}
	}
}
