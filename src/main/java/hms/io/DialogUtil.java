package hms.io;

import java.awt.print.PrinterJob;
import javax.swing.SwingUtilities;
import hms.gui.Refreshable;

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
    public static void refresh(Refreshable part, boolean onEventThread) {
        if (part == null) {
            return;
        }
        if (!onEventThread || SwingUtilities.isEventDispatchThread()) {
            part.refresh();
        } else {
            SwingUtilities.invokeLater(part::refresh);
        }
    }
}
