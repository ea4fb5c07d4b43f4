package hms.data;

import hec.heclib.util.HecTime;
import hms.model.ModelElement;
import hms.model.compute.DataRecord;

/** What hears of a compute's progress, each call naming the compute (source) it concerns. */
public interface ProgressListener {

    void dataChecked(DataRecord source, HecTime time);

    void dataProcessed(DataRecord source, HecTime time);

    void elementComputed(DataRecord source, ModelElement element, HecTime time);

    void stopped(DataRecord source);

    void finished(DataRecord source);
}
