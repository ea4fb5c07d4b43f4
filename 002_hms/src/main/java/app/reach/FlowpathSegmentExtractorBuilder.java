/*
 * Holds the longest flowpath for a FlowpathSegmentExtractor; build performs no checks.
 */
package app.reach;

public class FlowpathSegmentExtractorBuilder {

	LongestFlowpath basin;


	public FlowpathSegmentExtractorBuilder setBasin( LongestFlowpath basin ) {

		this.basin = basin;
		return this;
	}

	public FlowpathSegmentExtractor build() {

		return new FlowpathSegmentExtractor( this );
	}

} // end of FlowpathSegmentExtractorBuilder
