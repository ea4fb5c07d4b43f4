package hms.gui.results.animation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * A utility class to manage the creation of a {@link Window}
 * capable of acting as a proper tooltip host.
 */
public class PopupWindowManager {
	/**
	 * The Window Host.
	 */
	final TimeSlider popupHost;
	
	/**
	 * The popup component.
	 */
	Component host;
	
	/**
	 * Constructor
	 * @param host
	 * @param heavyweight
	 * @param contents
	 * @param x
	 * @param y
	 */
	protected PopupWindowManager(TimeSlider host, Component heavyweight, Component contents, int x, int y) {
		// The owning slider is set before the null check, but no window is created when contents
		// are null.
		this(host);
		if (contents == null) {
			throw new IllegalArgumentException("Contents must be non-null");
		}
		setContents(heavyweight, contents, x, y);
	}
	
	/**
	 * Constructor
	 * @param host
	 */
	protected PopupWindowManager(TimeSlider host) {
		popupHost = host;
	}

	/**
	 * Displays the Window.
	 */
	public void show() {
		// Null in a headless environment, because no window is ever created there.
		Component c = getPopupComponent();
		if (c != null) {
			c.show();
		}
	}

	/**
	 * Hides the Window and disposes of it.
	 */
	public void hide() {
		Component c = getPopupComponent();
		if (c instanceof JWindow) {
			// Emptying the content pane detaches the contents, so they can be added to another
			// container later.
			c.hide();
			((JWindow) c).getContentPane().removeAll();
		}
		disposeWindow();
	}

	/**
	 * Disposes of Windows created for the Tooltip.
	 */
	void disposeWindow() {
		Component c = getPopupComponent();
		// For a window this yields its owner, which is either the application's window or a
		// PopupFrame made as a fallback.
		Window w = (c == null) ? null : SwingUtilities.getWindowAncestor(c);
		if (c instanceof JWindow) {
			((Window) c).dispose();
			c = null;
		}
		// Only the fallback frame made by this manager is disposed; an owner borrowed from the
		// application is never closed.
		if (w instanceof PopupFrame) {
			w.dispose();
		}
	}

	/**
	 * Fills the popup component with contents.
	 *
	 * @param heavyweight the heavyweight
	 * @param contents the contents
	 * @param x the x
	 * @param y the y
	 */
	void setContents(Component heavyweight, Component contents, int x, int y) {
		// The window is created lazily on first use and reused after that.
		if (getPopupComponent() == null) {
			host = createPopupComponent(heavyweight);
		}
		if (getPopupComponent() instanceof JWindow) {
			JWindow c = (JWindow) getPopupComponent();
			c.setLocation(x, y);
			c.getContentPane().add(contents, BorderLayout.CENTER);
			// Revalidating lays out the new contents; a hidden window is sized later, when show()
			// packs it.
			c.invalidate();
			c.validate();
			if (c.isVisible()) {
				packWindow();
			}
		}
		
	}

	/**
	 * Sets the size of the Window*/
	void packWindow() {
		Component c = getPopupComponent();
		if (c instanceof Window) {
			((Window) c).pack();
		}
	}

	/**
	 * Gets the or create window for the Tooltip.
	 *
	 * @param host the host
	 * @return the or create window
	 */
	private Window getOrCreateWindow(Component host) {
		Window parent = null;
		// The owner is the given component if it is a window, otherwise its window ancestor. With
		// neither, a new PopupFrame is made, so the popup always has an owner.
		if (host instanceof Window) {
			parent = (Window) host;
		}
		else if (null != host) {
			parent = SwingUtilities.getWindowAncestor(host);
		}
		if (parent == null) {
			parent = new PopupFrame(this);
		}
		return parent;
	}
	/**
	 * Creates the popup component.
	 *
	 * @param host the host
	 * @return the Component to display over top of the heavyweights
	 * Creates a java.awt.Window to hold the tooltip.
	 */
	Component createPopupComponent(Component host) {
		// No window can be created without a display, so callers must handle a null popup
		// component.
		if (GraphicsEnvironment.isHeadless()) {
			return null;
		}
		return new PopupWindow(this, getOrCreateWindow(host));
	}

	/**
	 * Gets the popup component.
	 *
	 * @return the popup component
	 * This is the tooltip window
	 */
	Component getPopupComponent() {
		return host;
	}
}
