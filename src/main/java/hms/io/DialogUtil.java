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
}
