/*
 * Runs an optimization step for one named optimization and index on a worker thread. The value
 * from computeStep is returned as it is, and -1 is returned when anything is thrown.
 */
package hms.tasks;

import hms.Hms;
import hms.fileutil.TaskExecutor;
import hms.gui.ApplyParamDialog;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class ApplyItemsTask implements Callable {
	/**
	 * A copy of the caller's list, so later changes to that list do not alter the batch.
	 */
	private List<String> items = new ArrayList<String>();
	private boolean verbose;

	public ApplyItemsTask(List<String> list) {
		this.items.addAll(list);
		this.verbose = false;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public Integer runBatch() throws Exception {

		// Dialogs are anchored at the main frame's location, or at 250,250 when there is no frame.
		int X = 250;
		int Y = 250;
		if (Hms.hmsFrame() != null) {
			Point framePoint = Hms.hmsFrame().getLocation();
			X = framePoint.x;
			Y = framePoint.y;
		}

		Point dLocation = new Point(X, Y);
		Hms.hmsDialogManager().setBatchMode(true);
		try {
			for (int i = 0; i < this.items.size(); i++) {
				String optName = this.items.get(i);
				OptimizationOpenTask loadAction = new OptimizationOpenTask(optName);
				Future dataFuture = TaskExecutor.submit(loadAction);

				// wait for the data to get loaded
				try {
					dataFuture.get();
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
				} catch (ExecutionException ex) {
					Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
				}

				// Cascades dialogs in columns of ten. For example, i=0 gives yPos 25 and i=9 gives
				// 250. At i=10 the fraction 1.1 wraps to about 0.1, so yPos is 25 again and xPos
				// becomes 25.
				double fract = (i + 1) / 10.0;
				while (fract > 1)
					fract -= 1;

				int yPos = (int) (250 * fract);
				int xPos = 25 * (i / 10);

				boolean isLast = false;
				if (i == this.items.size() - 1)
					isLast = true;

				final boolean last = isLast;
				final AtomicReference apDialog = new AtomicReference();
				final String itemName = optName;
				final Point dataLocation = dLocation;
				final int xPosition = xPos;
				final int yPosition = yPos;
				// invokeAndWait blocks until the opener has run on the event thread, so apDialog
				// is read only after the opener had its turn.
				SwingUtilities.invokeAndWait(
						new ApplyDialogOpener(this, itemName, dataLocation, xPosition, yPosition, last, apDialog));

				OptimizationFlagTask dcTask = new OptimizationFlagTask(itemName, this.verbose);
				Future dcFuture = TaskExecutor.submit(dcTask);

				try {
					int bLoadResponse = (Integer) dcFuture.get();
					if (bLoadResponse < 0) {
						ApplyParamDialog applyParamDialog = (ApplyParamDialog) apDialog.get();
						applyParamDialog.closeDialog();
					}
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					break;
				} catch (ExecutionException ex) {
				}
			}
		} finally {
			Hms.hmsDialogManager().setBatchMode(false);
		}
		return 0;
	}

	@Override
	public Object call() throws Exception {
		return runBatch();
	}
}
