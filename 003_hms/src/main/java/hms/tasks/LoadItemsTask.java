/*
 * Loads a list of data items one at a time on a worker thread. Each item is loaded with a
 * DataOpenTask and waited for. Then a DataDialog is opened on the Swing event thread through
 * DataDialogOpener, and a DataLoadCloseTask follows whose negative result closes it. The dialog
 * manager is kept in batch mode for the whole loop and is reset in a finally block.
 */
package hms.tasks;

import hms.Hms;
import hms.fileutil.TaskExecutor;
import hms.gui.DataDialog;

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

public class LoadItemsTask implements Callable {

	/**
	 * A copy of the caller's list, taken in the constructor.
	 */
	private List<String> items = new ArrayList<String>();
	/**
	 * Read each time a DataLoadCloseTask is built, so setVerbose must be called before call() to
	 * take effect for the batch.
	 */
	private boolean verbose;

	public LoadItemsTask(List<String> list) {
		this.items.addAll(list);
		this.verbose = false;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public Integer runBatch() throws Exception {

		// Used when Hms.hmsFrame() is null; otherwise the frame's location is used.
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
				DataOpenTask loadAction = new DataOpenTask(ditemName);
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

				// Cascades dialogs: yPos climbs in steps of 25 from 25 to 250 over ten items, then
				// wraps. xPos moves 25 to the right for every ten items, for example i=23 gives
				// xPos 50 and yPos 100.
				double fract = (i + 1) / 10.0;
				while (fract > 1)
					fract -= 1;

				int yPos = (int) (250 * fract);
				int xPos = 25 * (i / 10);

				// True only for the final index.
				boolean isLast = false;
				if (i == this.items.size() - 1)
					isLast = true;

				final boolean last = isLast;
				final AtomicReference dataDialog = new AtomicReference();
				final String itemName = ditemName;
				final Point dataLocation = dLocation;
				final int xPosition = xPos;
				final int yPosition = yPos;
				// Blocks until the opener has run on the event thread, so the dialog reference
				// exists before the close task's result is acted on.
				SwingUtilities.invokeAndWait(
						new DataDialogOpener(this, itemName, dataLocation, xPosition, yPosition, last, dataDialog));

				DataLoadCloseTask dataCloseTask = new DataLoadCloseTask(itemName, this.verbose);
				Future dcFuture = TaskExecutor.submit(dataCloseTask);

				try {
					// A negative result closes the dialog. Interruption or failure of the close
					// task is logged.
					int bLoadResponse = (Integer) dcFuture.get();
					if (bLoadResponse < 0) {
						DataDialog dDialog = (DataDialog) dataDialog.get();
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
