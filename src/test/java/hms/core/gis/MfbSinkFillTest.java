package hms.core.gis;

import static org.junit.jupiter.api.Assertions.assertEquals;

import hms.model.basin.Basin;

import org.junit.jupiter.api.Test;

/** Terrain steps of a basin whose project holds no terrain data. */
class MfbSinkFillTest
{
	@Test
	void stepsReportErrorWithoutTerrain()
	{
		Basin basin = new Basin( "B1", "", "B1.basin" );
		BasinProcessor processor = new BasinProcessor();
		processor.setBasinModel( basin );
		assertEquals( 1, processor.fillSinks() );
		assertEquals( 1, processor.identifyStreams( 2.0, "" ) );
		assertEquals( -Float.MAX_VALUE, processor.getDefaultStreamThreshold( "" ) );
	}
}
