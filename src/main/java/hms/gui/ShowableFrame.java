package hms.gui;

/**
 * A desktop frame that lays itself out and shows itself when the main window adds it to the
 * desktop (instead of a plain setVisible).
 */
public interface ShowableFrame {

    /** Lays the frame out and shows it. */
    void display();
}
