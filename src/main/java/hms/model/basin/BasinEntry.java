package hms.model.basin;

/**
 * One basin model as the basin store lists it (ModelRegistry.findBasinByName): the store's entry
 * for a basin of the open project.
 */
public class BasinEntry {
	private final BasinModel basin;

	public BasinEntry(BasinModel basin) {
		this.basin = basin;
	}

	public BasinModel getBasin() {
		return basin;
	}

	public String getName() {
		return basin.getName();
	}
}
