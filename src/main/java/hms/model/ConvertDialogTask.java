package hms.model;

import javax.swing.JDialog;

/**
 * Run on the event thread while ProjectOpener shows the conversion question for a project file of unknown version: brings the
 * dialog in front of the main window and gives it the focus.
 */
class ConvertDialogTask implements Runnable {
    final ProjectOpener opener;
    final JDialog dialog;

    ConvertDialogTask(ProjectOpener opener, JDialog dialog) {
        this.opener = opener;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.toFront();
        dialog.requestFocus();
    }
}
