package hms.gui.results.animation;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * The Class AncestorRefreshListener.
 */
class AncestorRefreshListener implements AncestorListener {
	
	/** The popup host. */
	final TimeSlider popupHost;
	
	/**
	 * Instantiates a new ancestor refresh listener.
	 *
	 * @param timeSlider the Time Slider
	 */
	AncestorRefreshListener(TimeSlider timeSlider) {
		// Keeps the slider so the popup can be repositioned or hidden whenever the slider's
		// ancestry changes.
		popupHost = timeSlider;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.AncestorListener#ancestorAdded(javax.swing.event.AncestorEvent)
	 */
	@Override
	public void ancestorAdded(AncestorEvent event) {
		// Adding the slider or an ancestor to a visible hierarchy changes the slider's screen
		// position, so the popup is recomputed.
		popupHost.updatePopup();
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.AncestorListener#ancestorMoved(javax.swing.event.AncestorEvent)
	 */
	@Override
	public void ancestorMoved(AncestorEvent event) {
		// Moving any ancestor window moves the slider on screen, and the popup would otherwise
		// stay at its old location.
		popupHost.updatePopup();
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.AncestorListener#ancestorRemoved(javax.swing.event.AncestorEvent)
	 */
	@Override
	public void ancestorRemoved(AncestorEvent event) {
		// Runs on removal too, so the popup is refreshed once the slider leaves the visible
		// hierarchy.
		popupHost.updatePopup();
	}
}
