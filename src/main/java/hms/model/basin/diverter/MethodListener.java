package hms.model.basin.diverter;

/**
 * A listener on one sediment method of a diverter: made with its method, it registers there and
 * is told when the method's settings change, until disposed.
 */
public class MethodListener {
	private SedimentMethod method;

	public MethodListener(SedimentMethod method) {
		this.method = method;
		if (method != null) {
			method.addListener(this);
		}
	}

	public void methodChanged(SedimentMethod changed) {
	}

	/** Takes this listener off its method; later calls do nothing. */
	public void dispose() {
		SedimentMethod m = method;
		method = null;
		if (m != null) {
			m.removeListener(this);
		}
	}
}
