/*
 * Holds the flowpath geometry and length unit name for a CentroidalFlowpath; build performs no
 * checks.
 */
package app.reach;

import org.locationtech.jts.geom.Geometry;

public class CentroidalFlowpathBuilder {

	Geometry flowpath;
	String   units;


	public CentroidalFlowpathBuilder setFlowpath( Geometry flowpath ) {
		this.flowpath = flowpath;
		return this;
	}

	public CentroidalFlowpathBuilder setUnits( String units ) {
		this.units = units;
		return this;
	}


	public CentroidalFlowpath build() {

		return new CentroidalFlowpath( this );
	}

} // end of CentroidalFlowpathBuilder
