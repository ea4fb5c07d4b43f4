package hms.model.basin.reservoir;

/**
 * Hears of the gage of a {@link GageSedimentMethod} renamed; the callback does nothing until a
 * subclass overrides it. Constructing one registers it with the method.
 */
public class GageChangeListener extends SedimentListener {

	public GageChangeListener(SedimentMethod method) {
		super(method);
	}

	public void onGageChanged(String name) {
	}
}
