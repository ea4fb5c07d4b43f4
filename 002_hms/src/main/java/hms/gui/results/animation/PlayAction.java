package hms.gui.results.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that starts playing the
 * time series animation when clicked.
 */
class PlayAction implements ActionListener {

	/** The toolbar. */
	final AnimationToolbar toolbar;
	
	/**
	 * The Constructor.*/
	PlayAction(AnimationToolbar toolbar) {
		this.toolbar = toolbar;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent obs) {
		// The controller's playing callback updates the toolbar's icons and playing flag.
		toolbar.animationController.play();
	}
}
