package hms.model.data;

import hms.measure.units.Unit;

/**
 * Names one series of an element's results by its kind (003's reservoir asks its route for its
 * series by descriptor); the tag of the same kind finds the series among the element's.
 */
public class SeriesDescriptor extends SeriesTag {
	private final SeriesKind kind;
	private String parameter;
	private Unit<?> unit;

	private SeriesDescriptor(SeriesKind kind) {
		super(kind);
		this.kind = kind;
	}

	/** A copy of the other descriptor (its kind, parameter and unit). */
	public SeriesDescriptor(SeriesDescriptor other) {
		super(other.kind);
		this.kind = other.kind;
		this.parameter = other.parameter;
		this.unit = other.unit;
	}

	public static SeriesDescriptor of(SeriesKind kind) {
		return new SeriesDescriptor(kind);
	}

	/** The descriptor of a series of the kind (003's erosion concentration series). */
	public static SeriesDescriptor forCategory(SeriesKind kind) {
		return of(kind);
	}

	public SeriesKind getKind() {
		return kind;
	}

	/** The parameter the series shows ("Sediment Load"); the kind's name until one is set. */
	public String getParameter() {
		return parameter != null ? parameter : String.valueOf(kind);
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	/** The unit the series is shown in; null: the series' own. */
	public Unit<?> getUnit() {
		return unit;
	}

	public void setUnit(Unit<?> unit) {
		this.unit = unit;
	}

	/** The tag of the same kind. */
	public SeriesTag getTag() {
		return SeriesTag.of(kind);
	}

	@Override
	public boolean equals(Object other) {
		return super.equals(other);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		return String.valueOf(kind);
	}
}
