/*
 * Sets the panel's name label to a fixed text and does nothing once the panel is disposed.
 */
package hms.gui.basin;

class TextUpdater implements Runnable {
	final String text;
	final KinematicReachPanel panel;

	TextUpdater(KinematicReachPanel h, String s) {
		panel = h;
		text = s;
	}

	public void run() {
		// don't do anything if disposed
		if (panel.disposed) return;

		panel.nameLabel.setText(text);
	}
}
