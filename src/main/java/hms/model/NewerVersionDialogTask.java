package hms.model;

import javax.swing.JDialog;

/**
 * Run on the event thread while ProjectOpener shows the refusal of a project file of a newer version: brings the
 * dialog in front of the main window and gives it the focus.
 */
class NewerVersionDialogTask implements Runnable {
    final ProjectOpener opener;
    final JDialog dialog;

    NewerVersionDialogTask(ProjectOpener opener, JDialog dialog) {
        this.opener = opener;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.toFront();
        dialog.requestFocus();
    }
}
