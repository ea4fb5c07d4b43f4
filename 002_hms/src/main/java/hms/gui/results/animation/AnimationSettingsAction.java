/*
 * Opens the modal animation settings dialog: it stops playback, moves the toolbar, shows the
 * dialog over the toolbar's settings, then rebuilds the animation or only updates the player's
 * playback options.
 */
package hms.gui.results.animation;

import hms.Hms;
import hms.IconResources;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Open the settings dialog.
 */
class AnimationSettingsAction implements ActionListener {

	/** The toolbar. */
	final AnimationToolbar toolbar;
	
	/**
	 * Constructor.
	 * @param toolbar
	 */
	AnimationSettingsAction(AnimationToolbar toolbar) {
		this.toolbar = toolbar;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		// Playback stops first, so the player is idle while the settings are edited.
		toolbar.animationController.stop();
		final JDialog dialog = new JDialog(Hms.hmsFrame(), true);
		dialog.setIconImage(IconResources.getIcon("PROG_16").getImage());

		if (Hms.hmsFrame() == null) {
			dialog.setLocationRelativeTo(null);
			Point gcp = GraphicsEnvironment.getLocalGraphicsEnvironment().getCenterPoint();
			// Centres the toolbar on screen: centre (960, 540) and a 400×30 toolbar give (760,
			// 525).
			Point test = new Point(gcp.x - toolbar.getSize().width / 2, gcp.y - toolbar.getSize().height / 2);
			toolbar.setLocation(test);
		}
		else {
			dialog.setLocationRelativeTo(Hms.hmsFrame());
			Point loc = Hms.hmsFrame().getLocation();
			Point animateAt = new Point(loc.x + 125, loc.y + 150);
			toolbar.setLocation(animateAt);
		}
		toolbar.updateEnabledState();
		
		dialog.setTitle("Animation Settings");
		final AnimationSettingsPanel panel = new AnimationSettingsPanel(dialog, toolbar.animationModel);

		dialog.add(panel);
		dialog.pack();
		dialog.setResizable(false);
		// The dialog is modal, so this call returns only once it closes and the checks below see
		// the edited settings.
		dialog.setVisible(true);

		if (panel.isModified()) {
			// Forcing skips the unchanged-variable early return and keeps the dialog's value range
			// instead of recomputing it.
			toolbar.prepareAnimation(true);
		} else { // Otherwise only the playback settings are applied.
			toolbar.animationController.setFrameRate(toolbar.animationModel.getFrameRate());
			toolbar.animationController.setLoopPlay(toolbar.animationModel.isLoopPlay());
		}
	}
}
