/*
 * Holds the longest flowpath and centroid point for a CentroidalFlowpathFinder; build performs no
 * checks, so null inputs surface in computeFlowpath.
 */
package app.reach;

import org.locationtech.jts.geom.Geometry;

public class CentroidalFlowpathFinderBuilder {

	LongestFlowpath basin;
	Geometry        centroid;


	public CentroidalFlowpathFinderBuilder setBasin( LongestFlowpath basin ) {
		this.basin = basin;
		return this;
	}

	public CentroidalFlowpathFinderBuilder setCentroid( Geometry centroid ) {
		this.centroid = centroid;
		return this;
	}


	public CentroidalFlowpathFinder build() {
		return new CentroidalFlowpathFinder( this );
	}

} // end of CentroidalFlowpathFinderBuilder
