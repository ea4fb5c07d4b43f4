package hms.model.basin.diverter;

/**
 * A listener on a sediment load method (the class name is the one the method's notifier uses):
 * besides the method's changes, it is told the name of the method's sediment load gage whenever
 * the gage changes. The default does nothing with it; a subclass overrides what it needs.
 */
public class records extends MethodListener {

	public records(SedimentLoadMethod method) {
		super(method);
	}

	public void setGageName(String gageName) {
	}
}
