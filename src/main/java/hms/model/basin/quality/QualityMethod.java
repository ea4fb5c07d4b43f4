package hms.model.basin.quality;

/**
 * Water quality method of a reservoir: NSM (the nutrient simulation module) or ZERO (no
 * constituents). The name written after "Water Quality:" in basin files is the one toString
 * gives; fromString takes it back, or the constant name, ignoring case, and gives UNSPECIFIED for
 * anything else.
 */
public enum QualityMethod {
	NSM("NSM"),
	ZERO("Zero"),
	UNSPECIFIED("Unspecified");

	private final String name;

	QualityMethod(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}

	public static QualityMethod fromString(String text) {
		if (text != null) {
			String s = text.trim();
			for (QualityMethod method : values()) {
				if (method.name.equalsIgnoreCase(s) || method.name().equalsIgnoreCase(s)) {
					return method;
				}
			}
		}
		return UNSPECIFIED;
	}
}
