package hms.model;

/**
 * A parameter whose value is the name of a curve (a paired data table, such as the gradation
 * curve of a debris flow method); no name is an empty one.
 */
public class CurveParameter extends Parameter2<String> {
	private String curveName = "";

	public CurveParameter(Object key) {
		super(key);
	}

	/** A separate parameter with the same key and curve name. */
	public CurveParameter(CurveParameter other) {
		super(other);
		this.curveName = other.curveName;
	}

	@Override
	public String getValue() {
		return curveName;
	}

	@Override
	public boolean setValue(String value) {
		String name = value == null ? "" : value;
		if (name.equals(curveName)) {
			return false;
		}
		curveName = name;
		return true;
	}

	@Override
	public Parameter2<?> copy() {
		return new CurveParameter(this);
	}
}
