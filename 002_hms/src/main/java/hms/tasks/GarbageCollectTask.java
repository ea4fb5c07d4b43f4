/*
 * Calls System.gc and returns 1 once it completes; any throwable is reported and null is returned
 * instead.
 */
package hms.tasks;

import hms.ErrorProcessor;

import java.util.concurrent.Callable;

/**
 * A task to call garbage collection.
 */
public class GarbageCollectTask implements Callable {
	public Integer execute() throws Exception {
		try {
			System.gc();
			return new Integer(1);
		} catch (Throwable t) {
			ErrorProcessor.notifyError(t);
		}
		
		return null;
	}

	@Override
	public Object call() throws Exception {
		return execute();
	}
}
