/*
 * Tracks one selected polygon vertex and whether selection is active. The two values are set
 * independently and start empty and inactive.
 */
package hms.model.met.frequency;

import hms.terrain.Vertex;

/**
 * The SelectionState class encapsulates the selected state of the polygon
 * vertices.
 *
 */
class SelectionState {
	private Vertex selected = null;
	private boolean active = false;
	
	
	boolean isActive() {
		return active;
	}

	void setActive(boolean active) {
		this.active = active;
	}

	Vertex getSelected() {
		return selected;
	}

	void setSelected(Vertex selected) {
		this.selected = selected;
	}
}
