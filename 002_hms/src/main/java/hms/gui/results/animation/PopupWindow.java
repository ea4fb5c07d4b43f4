/*
 * A non-focusable popup window that is shown only when packing gives it a nonzero size.
 */
package hms.gui.results.animation;

import java.awt.Graphics;
import java.awt.Window;

import javax.swing.JWindow;

/** Tooltip Window class for the tooltip component.**/
class PopupWindow extends JWindow {
	final PopupWindowManager owner;

	PopupWindow(PopupWindowManager owner, Window parent) {
		super(parent);
		this.owner = owner;
		setFocusableWindowState(false);
		setType(Type.POPUP);
	}
	
	@Override
	public void update(Graphics g) {
		paint(g);
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#show()
	 */
	@Override
	public void show() {
		pack();
		// Empty contents pack to zero size, and the window then stays hidden.
		if (getWidth() > 0 && getHeight() > 0) {
			super.show();
		}
	}
}
