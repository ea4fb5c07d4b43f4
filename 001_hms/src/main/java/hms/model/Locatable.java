/*
 * Describes an element that can be placed and drawn: a shape, canvas and label coordinates, a
 * geometry, grid cells, and flags for selection and visibility, with default checks built on those
 * getters.
 */
package hms.model;

import hms.model.basin.identifiers.Identifier;
import hms.terrain.raster.Grid;

import org.locationtech.jts.geom.Geometry;

public interface Locatable {

	public Identifier getShape();

	default boolean hasValidShape() {
		return this.getShape().isValid();
	}

	default boolean hasLabel() {
		// A label made only of spaces still counts, since only null and empty are rejected.
		return getLabel() != null && getLabel().isEmpty() != true;
	}

	public double getFromCanvasX();

	public double getFromCanvasY();

	public double getLabelX();
	
	public double getCanvasX();

	public double getCanvasY();

	default boolean hasValidPosition() {
		double x = this.getCanvasX();
		double y = this.getCanvasY();
		// A position is invalid when either coordinate is NaN or equals -Float.MAX_VALUE widened
		// to double; any other value, including 0, is accepted.
		boolean any = Double.isNaN(x) || Double.isNaN(y) || x == -Float.MAX_VALUE
				|| y == -Float.MAX_VALUE;
		return !any;
	}

	public Geometry getGeometry();

	public boolean isSelectable();

	public boolean isHidden();

	public int[] getCellIndices(Grid grid);
	
	public String getLabel();

	/** The element the place belongs to, by its identifier (the shape's). */
	default Identifier getOwner() {
		return getShape();
	}

	/** Whether the place lies on a grid: it has a geometry whose cells a grid can give. */
	default boolean hasGridCell() {
		return getGeometry() != null;
	}

	/**
	 * Whether a met method reads the place from its element's own computed series (when it has
	 * one) rather than from the grid: a place with a valid shape is an element's.
	 */
	default boolean usesElementData() {
		return getShape() != null && hasValidShape();
	}

	/** Whether a suggested temperature of the place's element applies (see usesElementData). */
	default boolean usesSuggestedTemperature() {
		return usesElementData();
	}
	
}
