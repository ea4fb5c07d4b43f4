/*
 * Builds and shows one depth-area analysis dialog, placing it at a cascaded offset from a base
 * point, then hands the dialog back through an atomic reference. ImportAllTask runs it with
 * SwingUtilities.invokeAndWait, so the batch thread can later call reportFailure on the dialog.
 */
package hms.tasks;

import hms.Hms;
import hms.gui.DepthAreaDialog;
import hms.model.deptharea.DepthAreaAnalysis;
import hms.model.data.ModelRegistry;

import java.awt.Point;
import java.util.concurrent.atomic.AtomicReference;

class DepthAreaDialogTask implements Runnable
{
    final Point location;
    final int offsetX;
    final int offsetY;
    final boolean last;
    final AtomicReference result;
    final String name;
    final ImportAllTask parent;

	DepthAreaDialogTask( ImportAllTask threadSafe, String name, Point location, int offsetX, int offsetY, boolean last,
			AtomicReference result )
	{
		this.parent = threadSafe;
        this.name = name;
        this.location = location;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.last = last;
        this.result = result;
	}

	@Override	public void run()
	{
        DepthAreaAnalysis item =
            ModelRegistry.getProject().getDepthAreaAnalysisManager()
                .getAnalysis(name, true);

        DepthAreaDialog dialog;
        if (Hms.hmsFrame() != null) {
            dialog = new DepthAreaDialog(
                Hms.hmsFrame(), item, Hms.hmsFrame());
        } else {
            dialog = new DepthAreaDialog(item);
        }

        // Both offsets shift x but only offsetY shifts y, so dialogs step diagonally within a
        // column; e.g. base (100,200), offsetX 25, offsetY 50 gives (225,300).
        dialog.setLocation(location.x + 50 + offsetX + offsetY,
            location.y + 50 + offsetY);

        // Every dialog except the final one gets close mode 0 and a disabled close control.
        if (last == false)
        {
            dialog.setCloseMode(0);
            dialog.setCloseEnabled(false);
        }

        dialog.display();
        // The dialog is published only after display(), which is where the waiting caller reads
        // it.
        result.set( dialog );
	}
}
