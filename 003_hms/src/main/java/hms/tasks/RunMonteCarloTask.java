/*
 * Computes one Monte Carlo alternative for a given index on a worker thread. It returns 0 when
 * compute succeeds and -1 when it fails or throws.
 */
package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;

import java.util.concurrent.Callable;

public class RunMonteCarloTask implements Callable {

	private String name;
	private int index;

	public RunMonteCarloTask(String mName, int index) {
		this.name = mName;
		this.index = index;
	}

	public Integer runMonteCarlo() throws Exception {
		try {
			// If getAlternative returns null, the resulting exception is reported and -1 is
			// returned.
			if (ModelRegistry.getCurrentProject().getMonteCarloManager()
					.getAlternative(this.name).compute(this.index)) {
				return 0;
			} else {
				return -1;
			}
		} catch (Throwable e) {
			ErrorProcessor.notifyError(e);
			return -1;
		}
	}

	@Override
	public Object call() throws Exception {
		return runMonteCarlo();
	}
}
