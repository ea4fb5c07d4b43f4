package hms.gui.results.animation;

import java.awt.Frame;

/** A frame that holds the popup component. **/
class PopupFrame extends Frame {
	/**
	 * Back reference to the manager this frame was created for.
	 */
	final PopupWindowManager owner;

	/**
	 * Used only as an owner for popup windows when no application window is found; disposeWindow
	 * recognizes it by type.
	 */
	PopupFrame(PopupWindowManager owner) {
		super();
		this.owner = owner;
	}
}
