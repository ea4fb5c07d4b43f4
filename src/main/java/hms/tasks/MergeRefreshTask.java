package hms.tasks;

import hms.Hms;
import hms.map.MapView;

/**
 * Redraws the active map of the main frame after elements were merged; run on the swing EDT.
 */
class MergeRefreshTask implements Runnable {
	final MergeElementsTask owner;

	MergeRefreshTask(MergeElementsTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		MapView view = Hms.hmsFrame() == null ? null : Hms.hmsFrame().getActiveMapPanel();
		if (view != null) {
			view.updateLayers();
		}
	}
}
