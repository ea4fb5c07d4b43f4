package hms.gui.actions2;

import hms.map.MapView;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Keeps the main window's view items in step with the current map: when the map is shown or
 * hidden the items are refreshed.
 */
class MapModelListener extends ComponentAdapter {
	final MainFrame mainFrame;
	private MapView map;

	MapModelListener(MainFrame mainFrame, MapView map) {
		this.mainFrame = mainFrame;
		this.map = map;
		map.addComponentListener(this);
	}

	@Override
	public void componentShown(ComponentEvent e) {
		mainFrame.refreshViewItems();
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		mainFrame.refreshViewItems();
	}

	/** Stops hearing from the map; a second call does nothing. */
	void detach() {
		if (map != null) {
			map.removeComponentListener(this);
			map = null;
		}
	}
}
