/*
 * Holds the trimmed flowpath line, its unit name and its start and end points and distances for a
 * Flowpath.
 */
package app.reach;

import org.locationtech.jts.geom.Geometry;

public class FlowpathBuilder {

	Geometry flowpath;
	String   units;
	Geometry startPoint;
	/**
	 * Distances default to 0.0 when their setter is never called.
	 */
	double   startDistance;
	Geometry endPoint;
	double   endDistance;

	public FlowpathBuilder setFlowpath( Geometry flowpath ) {
		this.flowpath = flowpath;
		return this;
	}

	public FlowpathBuilder setUnits( String units ) {
		this.units = units;
		return this;
	}

	public FlowpathBuilder setStartPoint( Geometry startPoint ) {
		this.startPoint = startPoint;
		return this;
	}

	public FlowpathBuilder setStartDistance( double startDistance ) {
		this.startDistance = startDistance;
		return this;
	}

	public FlowpathBuilder setEndPoint( Geometry endPoint ) {
		this.endPoint = endPoint;
		return this;
	}

	public FlowpathBuilder setEndDistance( double endDistance ) {
		this.endDistance = endDistance;
		return this;
	}


	/**
	 * No input is checked; a missing line or unit name fails only when length or slope is
	 * computed.
	 */
	public Flowpath build() {
		return new Flowpath(this);
	}

} // end of FlowpathBuilder
