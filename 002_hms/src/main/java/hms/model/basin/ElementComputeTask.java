/*
 * Computes a contiguous range of subbasin elements on a fork/join pool, halving the range until at
 * most ten elements remain and then computing those in order. Every computed element counts the
 * shared latch down once, so a caller waiting on a latch sized to the element count is released
 * once every element has run.
 */
package hms.model.basin;

import hec.heclib.util.HecTime;

import hms.model.ModelException;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RecursiveAction;

/**
 * Element compute task, splitting the element range until it is small enough
 * to compute sequentially.
 */
class ElementComputeTask extends RecursiveAction
{
	private List items;
	private int start;
	private int length;
	private int period;
	private HecTime time;
	private int mode;
	private CountDownLatch latch;

	ElementComputeTask(List items, int start, int length, int period, HecTime time, int mode, CountDownLatch latch)
	{
		this.items = items;
		this.start = start;
		this.length = length;
		this.period = period;
		this.time = time;
		this.mode = mode;
		this.latch = latch;
	}

	@Override
	protected void compute()
	{
		if (length <= 10)
		{
			for (int i = start; i < start + length; i++)
			{
				// A negative return marks a failed element, but the loop still computes and counts
				// down the remaining elements.
				int ret = ((Subbasin2) items.get(i)).computeElement(period, time, mode);
				latch.countDown();
				if (ret < 0)
					completeExceptionally(new ModelException());
			}
		}
		else
		{
			// For a length of 25, the two subtasks cover 12 and 13 elements.
			int half = length / 2;
			// Both halves are joined, so a failed element fails this task too.
			ElementComputeTask first = new ElementComputeTask(items, start, half, period, time, mode, latch);
			ElementComputeTask second = new ElementComputeTask(items, start + half, length - half, period, time, mode, latch);
			first.fork();
			second.fork();
			first.join();
			second.join();
		}
	}
}
