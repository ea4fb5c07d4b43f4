/*
 * Processes a list of item names one at a time on a worker thread. Each item is loaded with an
 * ItemOpenTask and waited for. Then an ItemDialog is opened on the Swing event thread through
 * ItemDialogOpener, and an ItemLoadCloseTask runs whose result can close that dialog. Batch mode
 * is set on the dialog manager before the loop and is cleared in a finally block, so it is reset
 * even if invokeAndWait throws.
 */
package hms.tasks;

import hms.Hms;
import hms.fileutil.TaskExecutor;
import hms.gui.ItemDialog;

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

public class DeleteItemsTask implements Callable {

	/**
	 * Copied from the constructor's list, so the batch is fixed when the task is built.
	 */
	private List<String> items = new ArrayList<String>();

	public DeleteItemsTask(List<String> list) {
		this.items.addAll(list);
	}

	public Integer runBatch() throws Exception {

		// This anchor falls back to 250,250 when no main frame exists.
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
				String ditemName = this.items.get(i);
				ItemOpenTask loadAction = new ItemOpenTask(ditemName);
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

				// Offsets cascade in columns of ten. i=4 gives fract 0.5 and yPos 125. i=14 gives
				// 1.5, which wraps to about 0.5, so yPos is 125 again with xPos 25.
				double fract = (i + 1) / 10.0;
				while (fract > 1)
					fract -= 1;

				int yPos = (int) (250 * fract);
				int xPos = 25 * (i / 10);

				// Only the final index is flagged as last. An empty list never enters the loop.
				boolean isLast = false;
				if (i == this.items.size() - 1)
					isLast = true;

				final boolean last = isLast;
				final AtomicReference dataDialog = new AtomicReference();
				final String itemName = ditemName;
				final Point dataLocation = dLocation;
				final int xPosition = xPos;
				final int yPosition = yPos;
				// The call blocks until the opener has run on the event thread, and dataDialog is
				// the handle through which the opened dialog is read back below.
				SwingUtilities.invokeAndWait(
						new ItemDialogOpener(this, itemName, dataLocation, xPosition, yPosition, last, dataDialog));

				ItemLoadCloseTask dataCloseTask = new ItemLoadCloseTask(itemName);
				Future dcFuture = TaskExecutor.submit(dataCloseTask);

				try {
					// A negative result closes the item dialog. Interruption or failure is
					// logged.
					int bLoadResponse = (Integer) dcFuture.get();
					if (bLoadResponse < 0) {
						ItemDialog dDialog = (ItemDialog) dataDialog.get();
						dDialog.closeDialog();
					}
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
				} catch (ExecutionException ex) {
					Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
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
