package hms.tasks;

import hms.Hms;
import hms.map.MapContent;

/**
 * Refreshes the map of the main frame; run on the swing EDT
 */
class MapRefreshTask implements Runnable {
	final DelineateTask owner;
	
	MapRefreshTask(DelineateTask owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		// Replaces the map content with a fresh MapContent; Swing components must be changed on
		// the event thread.
		Hms.hmsFrame().getActiveMapPanel().setContent(new MapContent());
		Hms.hmsFrame().repaint();
	}
}
