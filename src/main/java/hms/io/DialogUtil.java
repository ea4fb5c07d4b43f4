package hms.io;

import java.awt.print.PrinterJob;

/** Printing support of the windows. */
public final class DialogUtil {

    private DialogUtil() {
    }

    /** True when the system offers at least one printer. */
    public static boolean isPrintingSupported() {
        return PrinterJob.lookupPrintServices().length > 0;
    }

    public static boolean canPrint() {
        return isPrintingSupported();
    }

    /**
     * Has a window part load its values again; with onEventThread the refresh runs on the event
     * dispatch thread (at once when called there). A null part (a closed window's) is skipped.
     */
    public static void refresh(hms.gui.Refreshable part, boolean onEventThread) {
        if (part == null) {
            return;
        }
        if (!onEventThread || javax.swing.SwingUtilities.isEventDispatchThread()) {
            part.refresh();
        } else {
            javax.swing.SwingUtilities.invokeLater(part::refresh);
        }
    }
}
