/*
 * Shows the dialog for the run named by RunDialogTask on the Swing event thread; the task runs
 * this through invokeAndWait and afterwards takes the dialog from the shared reference to disable
 * Run.
 */
package hms.tasks;

import hms.Hms;
import hms.gui.RunDialog;
import hms.model.data.ModelRegistry;
import hms.model.element.Run;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

class RunDialogOpener implements Runnable {
    final Point position;
    final AtomicReference result;
    final RunDialogTask owner;

    RunDialogOpener(RunDialogTask owner, Point position, AtomicReference result) {
        this.owner = owner;
        this.position = position;
        this.result = result;
    } // RunDialogOpener()

    @Override
    public void run() {
        Run run = ModelRegistry.getProject().getRunManager().getRun(owner.runName);
        RunDialog dialog = null;
        if (Hms.hmsFrame() != null) {
            dialog = new RunDialog(Hms.hmsFrame(), run, Hms.hmsFrame());
        } else {
            dialog = new RunDialog(run);
        }
        // Places the dialog 50 pixels right of and below the given point, so (250, 250) becomes
        // (300, 300).
        dialog.setLocation((int) (position.getX() + 50.), (int) (position.getY() + 50.));
        dialog.showDialog();
        result.set(dialog);
    } // run
} // RunDialogOpener class
