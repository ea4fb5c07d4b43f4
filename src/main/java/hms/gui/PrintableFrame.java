package hms.gui;

/**
 * A desktop frame that File > Print (and the print button) can print: the main window prints the
 * selected frame when it is one of these.
 */
public interface PrintableFrame {

    /** Prints the frame's content. */
    void print();
}
