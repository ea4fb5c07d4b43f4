package hms.model.compute;

import hec.heclib.util.HecTime;
import hms.model.ModelElement;

import java.util.List;

/**
 * Follows one compute (its source) as it runs: the time its input data was checked to, the time
 * it has processed to, each element computed, and its end (finished with the elements computed,
 * or stopped). dispose ends the listening; the compute asks isDisposed before it tells more.
 */
public abstract class ComputeListener {

    /** The compute followed. */
    public final DataRecord source;
    private volatile boolean disposed;

    protected ComputeListener(DataRecord source) {
        this.source = source;
    }

    public void dispose() {
        disposed = true;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public abstract void dataChecked(HecTime lastDataTimeChecked);

    public abstract void stopped();

    public abstract void dataProcessed(HecTime lastProcessedDataTime);

    public abstract void elementComputed(ModelElement modelElement, HecTime latestDataCheckedTime);

    public abstract void finished(List elements);
}
