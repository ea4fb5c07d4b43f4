package hms.model.element;

/**
 * The kind of a basin-model element. The seven network element kinds carry the keyword that opens
 * their block in a basin file ("Subbasin: name"); BasinElement4.writeHeader writes it through
 * toString and BasinFileReader reads it back through fromName. 003 calls this type BasinType.
 */
public enum ElementType {
	SUBBASIN("Subbasin"),
	REACH("Reach"),
	JUNCTION("Junction"),
	RESERVOIR("Reservoir"),
	SOURCE("Source"),
	SINK("Sink"),
	DIVERSION("Diversion"),
	BREAK_POINT(null),
	TWO_D_CONNECTION(null),
	LAND_SURFACE_POINT(null),
	SUBBASIN_OUTLET_POINT(null),
	/** No particular kind: the keyword of a block that names no element, or "all elements". */
	UNSPECIFIED(null),
	NONE(null);

	private final String keyword;

	ElementType(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * The element kind whose basin-file keyword (or constant name) matches, ignoring case;
	 * UNSPECIFIED for a name that is no element kind.
	 */
	public static ElementType fromName(String name) {
		if (name == null) {
			return UNSPECIFIED;
		}
		String s = name.trim();
		for (ElementType t : values()) {
			if ((t.keyword != null && t.keyword.equalsIgnoreCase(s)) || t.name().equalsIgnoreCase(s)) {
				return t;
			}
		}
		return UNSPECIFIED;
	}

	@Override
	public String toString() {
		return keyword != null ? keyword : name();
	}
}
