package hms.model.basin;

import java.util.Objects;

/**
 * A basin element picked as a point of a met model (e.g. the computation point of a hypothetical
 * storm): the basin model's name and the element's name. The empty selection names neither.
 */
public final class BasinSelection {

	private static final BasinSelection EMPTY = new BasinSelection(null, null);

	private final String basinName;
	private final String elementName;

	public BasinSelection(String basinName, String elementName) {
		this.basinName = basinName;
		this.elementName = elementName;
	}

	public static BasinSelection empty() {
		return EMPTY;
	}

	public String getBasinName() {
		return basinName;
	}

	public String getElementName() {
		return elementName;
	}

	public boolean isEmpty() {
		return elementName == null || elementName.isEmpty();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BasinSelection other && Objects.equals(basinName, other.basinName)
				&& Objects.equals(elementName, other.elementName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(basinName, elementName);
	}

	@Override
	public String toString() {
		return isEmpty() ? "" : elementName;
	}
}
