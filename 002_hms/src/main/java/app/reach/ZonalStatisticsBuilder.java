/*
 * Collects a raw list of statistics and a features path, checks both, and passes itself to a
 * SubbasinNameValidator.
 */
package app.reach;

import java.util.List;

public class ZonalStatisticsBuilder {

	List statistics;
	String  featuresPath;

	public ZonalStatisticsBuilder setStatistics( List statistics ) {
		this.statistics = statistics;
		return this;
	}

	public ZonalStatisticsBuilder setFeaturesPath( String featuresPath ) {
		this.featuresPath = featuresPath;
		return this;
	}


	public SubbasinNameValidator build() {

		// The path must be non-null and non-empty, while the statistics list only has to be
		// non-null and may be empty.
		if (featuresPath == null || featuresPath.isEmpty()) {
			throw new IllegalArgumentException( "Path to features must be provided" );
		}

		if (statistics == null) {
			throw new IllegalArgumentException( "Basin statistics must be provided" );
		}

		return new SubbasinNameValidator( this );
	}
}
