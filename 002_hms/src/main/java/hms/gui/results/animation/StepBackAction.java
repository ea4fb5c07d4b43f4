package hms.gui.results.animation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener that steps the animation
 * back one frame while it is not playing.
 * */
class StepBackAction implements ActionListener {
	
	/** The toolbar. */
	final AnimationToolbar toolbar;
	
	/**
	 * The Constructor.*/
	StepBackAction(AnimationToolbar toolbar) {
		this.toolbar = toolbar;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent obs) {
		// The toolbar ignores this while an animation is playing.
		toolbar.stepBack();
	}
}
