package hms.model.data;

import java.util.Objects;

/**
 * Identifies an element's time series by its kind. A tag read from an output selection line
 * ("KIND,location,value") also carries the location written there; tags are equal when their
 * kinds are, so a selection read from file matches the tag SeriesTag.of(kind) the element gives
 * its series.
 */
public class SeriesTag {
	private final SeriesKind kind;
	private String location;

	protected SeriesTag(SeriesKind kind) {
		this.kind = kind;
	}

	public static SeriesTag of(SeriesKind kind) {
		return new SeriesTag(kind);
	}

	public static SeriesTag forKind(SeriesKind kind) {
		return of(kind);
	}

	public static SeriesTag fromKind(SeriesKind kind) {
		return of(kind);
	}

	public SeriesKind getKind() {
		return kind;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public boolean equals(SeriesTag other) {
		return other != null && kind == other.kind;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof SeriesTag t && equals(t);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(kind);
	}

	@Override
	public String toString() {
		return location == null ? String.valueOf(kind) : kind + "," + location;
	}
}
