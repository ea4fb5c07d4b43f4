/*
 * Runs a BasinComputeTask on the common fork-join pool over ten links that compute normally and
 * one whose compute returns -1.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hms.model.ModelException;
import hms.model.TimeStep;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ForkJoinPool;

import org.junit.jupiter.api.Test;

/** Eleven links computed on the pool are split in two halves; a link that fails fails the task. */
class BasinComputeTaskTest
{
	@Test
	void failedLinkInOneHalfFailsTheTask()
	{
		List<BasinLink> links = new ArrayList<>();
		for ( int i = 0; i < 10; i++ )
			links.add( new SnowGriddedTemperatureIndexTest.Subbasin() );
		links.add( new SnowGriddedTemperatureIndexTest.Subbasin() { @Override public int compute( TimeStep step ) { return -1; } } );
		// One count per link; the last check shows every link counted down despite the failure.
		CountDownLatch latch = new CountDownLatch( 11 );
		BasinComputeTask task = new BasinComputeTask( links, 0, 11, null, latch );
		// The -1 reaches the caller of invoke as a ModelException.
		assertThrows( ModelException.class, () -> ForkJoinPool.commonPool().invoke( task ) );
		assertEquals( 0, latch.getCount() );
	}
}
