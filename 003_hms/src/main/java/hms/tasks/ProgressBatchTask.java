/*
 * Opens and loads basin elements one at a time on a worker thread. The elements come either from a
 * list of ElementEntry objects or from a map of type to name. For each one, a BasinTaskAction is
 * submitted and waited for. Then a BasinDialog is opened on the Swing event thread, and a
 * BasinLoadCloseTask follows whose negative result closes that dialog. Both branches share the
 * cascade layout and the batch-mode setting, which is cleared in a finally block.
 */
package hms.tasks;

import hms.Hms;
import hms.fileutil.TaskExecutor;
import hms.gui.BasinDialog;
import hms.gui.ElementEntry;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public class ProgressBatchTask implements Callable {

	private List<ElementEntry> items = new ArrayList<ElementEntry>();
	/**
	 * Keys are types and values are names, so the map can carry only one name per type.
	 */
	private Map<String, String> map;
	private boolean verbose;

	/**
	 * Leaves the map empty, so runBatch takes the list branch.
	 */
	public ProgressBatchTask(List<ElementEntry> list) {
		this.items.addAll(list);
		this.map = new HashMap<String, String>();
		this.verbose = false;
	}

	/**
	 * The map is copied, so the caller's map can change afterwards without affecting the batch.
	 * items stays empty, which sends runBatch to the map branch.
	 */
	public ProgressBatchTask(Map<String, String> map) {
		this.map = new HashMap<String, String>();
		this.map.putAll(map);
		this.verbose = false;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public Integer runBatch() throws Exception {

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
			// The list takes precedence. The map is only used when the list is empty, and when
			// both are empty nothing runs.
			if (this.items.size() > 0) {
				for (int i = 0; i < this.items.size(); i++) {
					ElementEntry item = this.items.get(i);
					String aType = item.getType();
					String aName = item.getName();
					BasinTaskAction bAction = new BasinTaskAction(aType, aName);
					Future bFuture = TaskExecutor.submit(bAction);

					// wait for the basin data to get loaded
					try {
						bFuture.get();
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
					} catch (ExecutionException ex) {
						Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
					}

					// Cascade offsets: i=0 gives yPos 25 and xPos 0, i=9 gives 250 and 0, and i=10
					// wraps to 25 with xPos 25.
					double fract = (i + 1) / 10.0;
					while (fract > 1)
						fract -= 1;

					int yPos = (int) (250 * fract);
					int xPos = 25 * (i / 10);

					boolean isLast = false;
					if (i == this.items.size() - 1)
						isLast = true;

					final boolean last = isLast;
					final AtomicReference basinDialog = new AtomicReference();
					final String basinName = aName;
					final String basinType = aType;
					final Point basinLocation = dLocation;
					final int xPosition = xPos;
					final int yPosition = yPos;
					// invokeAndWait blocks until the opener has run on the event thread, so
					// basinDialog is read only afterwards.
					SwingUtilities.invokeAndWait(new BasinDialogOpener(this, basinType, basinName, basinLocation,
							xPosition, yPosition, last, basinDialog));

					BasinLoadCloseTask bLoadTask = new BasinLoadCloseTask(aType, aName, this.verbose);
					Future bLoadFuture = TaskExecutor.submit(bLoadTask);

					try {
						// A negative result closes this basin's dialog. If the load task is
						// interrupted or fails, that is logged and the dialog stays open.
						int bLoadResponse = (Integer) bLoadFuture.get();
						if (bLoadResponse < 0) {
							BasinDialog bDialog = (BasinDialog) basinDialog.get();
							bDialog.closeDialog();
						}
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
					} catch (ExecutionException ex) {
						Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
					}

				}
			} else if (this.map.size() > 0) {
				// HashMap iteration order is unspecified, so the dialog positions and which entry
				// counts as last follow that order, not insertion order.
				Set keys = this.map.keySet();
				Iterator it = keys.iterator();
				int counter = 0;
				while (it.hasNext()) {
					String aType = (String) it.next();
					String aName = this.map.get(aType);
					BasinTaskAction bAction = new BasinTaskAction(aType, aName);
					Future bFuture = TaskExecutor.submit(bAction);

					// wait for the basin data to get loaded
					try {
						bFuture.get();
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
					} catch (ExecutionException ex) {
						Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
					}

					// counter plays the role that i plays in the list branch and drives the same
					// cascade.
					double fract = (counter + 1) / 10.0;
					while (fract > 1)
						fract -= 1;

					int yPos = (int) (250 * fract);
					int xPos = 25 * (counter / 10);

					boolean isLast = false;
					// The last entry is the one reached when counter equals the key count minus
					// one.
					if (counter == keys.size() - 1)
						isLast = true;

					final boolean last = isLast;
					final AtomicReference basinDialog = new AtomicReference();
					final String basinName = aName;
					final String basinType = aType;
					final Point basinLocation = dLocation;
					final int xPosition = xPos;
					final int yPosition = yPos;
					// Same flow as the list branch but with BasinMapDialogOpener.
					SwingUtilities.invokeAndWait(new BasinMapDialogOpener(this, basinType, basinName, basinLocation,
							xPosition, yPosition, last, basinDialog));

					BasinLoadCloseTask bLoadTask = new BasinLoadCloseTask(aType, aName, this.verbose);
					Future bLoadFuture = TaskExecutor.submit(bLoadTask);

					try {
						// Mirrors the list branch: a negative result closes the dialog, and an
						// interrupt or failure is only logged.
						int bLoadResponse = (Integer) bLoadFuture.get();
						if (bLoadResponse < 0) {
							BasinDialog bDialog = (BasinDialog) basinDialog.get();
							bDialog.closeDialog();
						}
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
					} catch (ExecutionException ex) {
						Logger.getAnonymousLogger().log(Level.WARNING, ex, ex::getMessage);
					}
					counter++;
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
