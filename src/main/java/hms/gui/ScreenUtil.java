package hms.gui;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

/**
 * The screen the main window opens on: its full bounds and the part windows may use (without
 * task bars and docks).
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    /** The bounds of the default screen; empty without a screen. */
    public static Rectangle getScreenBounds() {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        if (GraphicsEnvironment.isHeadless()) {
            return new Rectangle();
        }
        return env.getDefaultScreenDevice().getDefaultConfiguration().getBounds();
    }

    /** The bounds windows may use: the screen without its task bars and docks. */
    public static Rectangle getAvailableBounds() {
        if (GraphicsEnvironment.isHeadless()) {
            return new Rectangle();
        }
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    }
}
