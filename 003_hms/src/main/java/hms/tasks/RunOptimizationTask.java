/*
 * Runs an optimization step for one named optimization and index on a worker thread. The value
 * from computeStep is returned as it is, and -1 is returned when anything is thrown.
 */
package hms.tasks;

import hms.ErrorProcessor;
import hms.model.data.ModelRegistry;
import hms.model.optimization.OptimizationEntry;

import java.util.concurrent.Callable;

public class RunOptimizationTask implements Callable {

	private String optimizationName;
	private int index;

	public RunOptimizationTask(String oName, int index) {
		this.optimizationName = oName;
		this.index = index;
	}

	public Integer runStep() throws Exception {
		try {
			OptimizationEntry oAlt = ModelRegistry.getCurrentProject().getOptimizationManager()
					.getAlternative(this.optimizationName);
			return oAlt.computeStep(this.index);
		} catch (Throwable e) {
			ErrorProcessor.notifyError(e);
			return -1;
		}
	}

	@Override
	public Object call() throws Exception {
		return runStep();
	}
}
