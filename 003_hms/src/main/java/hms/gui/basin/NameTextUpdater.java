package hms.gui.basin;

/**
 * Updates the initial discharge field text.
 */
class NameTextUpdater implements Runnable {
	final String text;
	final KinematicReachPanel panel;
	
	/**
	 * Creates a new instance of this class.
	 *
	 * @param h the panel
	 * @param s the text
	 */
	NameTextUpdater(KinematicReachPanel h, String s) {
		panel = h;
		text = s;
	}
	
	/**
	 * Runs this.
	 */
	public void run() {
		// don't do anything if disposed
		if (panel.disposed) return;
		
		// The text goes into the initial discharge field, not into a name label.
		panel.initDischargeField.setFieldText(text);
	}
}
