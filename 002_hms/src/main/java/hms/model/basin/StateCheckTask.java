/*
 * Walks a range of basin elements and calls prepareForRun on each one still NOT_COMPUTED,
 * splitting ranges over 2000 elements in half as forked subtasks. Each element counts the shared
 * latch down once, whatever its state, so waiting on a latch sized to the element count tells when
 * every element has been checked.
 */
package hms.model.basin;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RecursiveAction;

/**
 * Element compute state check.
 * <p>
 * This class checks each element's state before calculation.
 *
 **/
class StateCheckTask extends RecursiveAction
{
	private List items;
	private int start;
	private int length;
	private CountDownLatch latch;

	StateCheckTask(List items, int start, int length, CountDownLatch latch)
	{
		this.items = items;
		this.start = start;
		this.length = length;
		this.latch = latch;
	}

	@Override
	protected void compute()
	{
		if (length <= 2000)
		{
			for (int i = start; i < start + length; i++)
			{
				BasinElement4 element = (BasinElement4) items.get(i);
				if (element.getComputedState() == ComputeState.NOT_COMPUTED)
				{
					element.prepareForRun();
				}
				latch.countDown();
			}
		}
		else
		{
			int half = length / 2;
			new StateCheckTask(items, start, half, latch).fork();
			new StateCheckTask(items, start + half, length - half, latch).fork();
		}
	}
}
