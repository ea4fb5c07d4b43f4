/*
 * Computes a list of BasinLink items for one time step on a fork/join pool, halving the index
 * range until a piece holds at most ten items. Each computed item counts the shared latch down
 * once, so a waiter on a latch sized to the item count resumes after every item has run. A
 * negative result from compute completes this task with ModelException2.
 */
package hms.model.basin;

import hms.model.ModelException;
import hms.model.TimeStep;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RecursiveAction;

class BasinComputeTask extends RecursiveAction {
  private List<BasinLink> items;
  private int start;
  private int count;
  private TimeStep context;
  private CountDownLatch latch;

  BasinComputeTask(List<BasinLink> items, int start, int count, TimeStep context, CountDownLatch latch) {
    this.items = items;
    this.start = start;
    this.count = count;
    this.context = context;
    this.latch = latch;
  }

  @Override
  protected void compute() {
    final int threshold = 10;

    if (count <= threshold) {
      for (int i = start; i < start + count; i++) {
        int j = items.get(i).compute(context);
        latch.countDown();
        if (j < 0) {
          this.completeExceptionally(new ModelException());
        }
      }
    } else {
      // split the range in two halves and run them in parallel
      int k = count / 2;
      // Example: count 25 from start 0 forks items 0 to 11 (k = 12) and 12 to 24 (13 items); each
      // half has more than ten, so both split again. Both halves are joined, so a failed item
      // fails this task too.
      BasinComputeTask first = new BasinComputeTask(items, start, k, context, latch);
      BasinComputeTask second = new BasinComputeTask(items, start + k, count - k, context, latch);
      first.fork();
      second.fork();
      first.join();
      second.join();
    }
  }
}
