package hms.model;

import javax.swing.JDialog;

/**
 * Run on the event thread while ProjectOpener shows the conversion question for a project file of an older version: brings the
 * dialog in front of the main window and gives it the focus.
 */
class OlderVersionDialogTask implements Runnable {
    final ProjectOpener opener;
    final JDialog dialog;

    OlderVersionDialogTask(ProjectOpener opener, JDialog dialog) {
        this.opener = opener;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.toFront();
        dialog.requestFocus();
    }
}
