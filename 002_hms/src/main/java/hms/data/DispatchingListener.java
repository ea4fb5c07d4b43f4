/*
 * Relays compute progress from the model to a ProgressListener target. Each callback wraps its
 * event in one of the ModelCallback runnables and passes it to TaskExecutor.execute instead of
 * calling the target directly; the runnable then calls the target with the listener's source.
 */
package hms.data;

import hec.heclib.util.HecTime;
import hms.fileutil.TaskExecutor;
import hms.model.ModelElement;

import java.util.List;

public class DispatchingListener
        extends hms.model.compute.ComputeListener {
    ProgressListener target;
    final ProgressListener owner;

    public DispatchingListener(ProgressListener owner, hms.model.compute.DataRecord dataRecord, ProgressListener target) {
        super(dataRecord);
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Dropping the target is the only cleanup added here; the runnables read target when they
        // run, not when they are queued.
        this.target = null;
    }

    @Override
    public void dataChecked(HecTime lastDataTimeChecked) {
        // A new HecTime is built so the queued task holds its own object, not the caller's.
        HecTime dataTime = new HecTime(lastDataTimeChecked);
        TaskExecutor.execute(new ModelCallbackTime(this, dataTime));
    }

    @Override
    public void stopped() {
        TaskExecutor.execute(new ModelCallbackStop(this));
    }

    @Override
    public void dataProcessed(HecTime lastProcessedDataTime) {
        HecTime t = new HecTime(lastProcessedDataTime);
        TaskExecutor.execute(new ModelCallbackRange(this, t));
    }

    @Override
    public void elementComputed(ModelElement modelElement, HecTime latestDataCheckedTime) {
        HecTime t = new HecTime(latestDataCheckedTime);
        TaskExecutor.execute(new ModelCallbackResult(this, modelElement, t));
    }

    @Override
    public void finished(List elements) {
        TaskExecutor.execute(new ModelCallbackFinish(this));
    }
}
