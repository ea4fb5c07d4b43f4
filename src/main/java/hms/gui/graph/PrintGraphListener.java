/*
 * Prints the graph panel of the window that the initializer built. The panel is the job's
 * printable, the job prints only after the user confirms the print dialog, and a failed print is
 * logged at WARNING.
 */
package hms.gui.graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.logging.Level;
import java.util.logging.Logger;

/** The print button of a graph window: the graph is printed after the print dialog's OK. */
class PrintGraphListener implements ActionListener {
    private static final Logger logger = Logger.getLogger(PrintGraphListener.class.getName());
    final GraphWindowInitializer task;

    PrintGraphListener(GraphWindowInitializer task) {
        this.task = task;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        PrinterJob job = PrinterJob.getPrinterJob();
        // The panel is read from the initializer's dialog when the button is clicked, not when the
        // listener is made.
        job.setPrintable(task.dialog.graphPanel);
        // printDialog returns false when the user cancels, and then nothing is printed.
        if (job.printDialog()) {
            try {
                job.print();
            } catch (PrinterException ex) {
                logger.log(Level.WARNING, "graph not printed", ex);
            }
        }
    }
}
