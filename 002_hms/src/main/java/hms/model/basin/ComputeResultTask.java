/*
 * Wraps one element computation as a fork/join task: compute() delegates to computeState(), which
 * asks the model to compute the given index at the given time and option, so the task's result is
 * a ComputeState.
 */
package hms.model.basin;

import hec.heclib.util.HecTime;

import java.util.concurrent.RecursiveTask;

/**
 * Task computing a basin element and returning its compute state.
 *
 */
class ComputeResultTask extends RecursiveTask
{
	private BasinElement2 model;
	private int index;
	private HecTime time;
	private int option;

	ComputeResultTask(BasinElement2 model, int index, HecTime time, int option)
	{
		this.model = model;
		this.index = index;
		this.time = time;
		this.option = option;
	}

	public ComputeState computeState()
	{
		return model.compute(index, time, option);
	}

	@Override
	public Object compute()
	{
		return computeState();
	}

}
