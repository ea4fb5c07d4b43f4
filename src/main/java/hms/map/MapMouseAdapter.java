package hms.map;

import java.awt.event.MouseAdapter;

/**
 * A tool of the map: it handles the mouse on the map view it is set on (MapView.setMouseAdapter).
 */
public abstract class MapMouseAdapter extends MouseAdapter {
	private MapView view;

	/** The view the tool works on; null once another tool took its place. */
	protected MapView getView() {
		return view;
	}

	void setView(MapView view) {
		this.view = view;
	}
}
