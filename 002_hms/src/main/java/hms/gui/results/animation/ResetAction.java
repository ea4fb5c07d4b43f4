/*
 * Button handler that sends the toolbar's animation player back to its first frame.
 */
package hms.gui.results.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Rewinds the animation.
 */
class ResetAction implements ActionListener {

	/** The toolbar. */
	final AnimationToolbar toolbar;
	
	/**
	 * The Constructor.*/
	ResetAction(AnimationToolbar toolbar) {
		this.toolbar = toolbar;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		// Unlike stepping back, this runs even while the animation plays.
		toolbar.animationController.goToStart();
	}
}
