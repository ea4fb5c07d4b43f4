/*
 * Derives the inner radius of a storm footprint from its area, with an outer radius two and a half
 * times larger.
 */
package hms.model.met.frequency;

/**
 * The StormCircle class holds the inner and outer radii of the storm
 * footprint, derived from its area.
 * 
 */
class StormCircle {
	 double outerRadius;
	 double radius;
	 final StormFootprint owner;
	 
	 /**
	  * Constructor for StormCircle.
	  * @param owner Owning storm footprint
	  * @param area Footprint area
	  */
	 StormCircle(StormFootprint owner, double area) {
		this.owner = owner;
		// The radius grows with the square root of the area: an area equal to the divisor gives a
		// radius of 1 and an outer radius of 2.5.
		radius = Math.sqrt(area / 7.853981633974483);
		outerRadius = 2.5 * radius;
	 }

	/**
	 * returns the outerRadius of this
	 */
	double getOuterRadius() {
		return outerRadius;
	}

	/**
	 * returns the radius of this
	 */
	double getRadius() {
		return radius;
	}
}
