package hms.gui.frame;

import javax.swing.JInternalFrame;

/**
 * Layout frame of reaches on the main window's desktop; FrameLocator counts these when it looks
 * for an open layout frame.
 */
public class ReachFrame extends JInternalFrame {
}
