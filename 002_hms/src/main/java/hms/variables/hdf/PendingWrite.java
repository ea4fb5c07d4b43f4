/*
 * Snapshot of one flushed batch: the flushing frame's time, interval, keys, frame count and the
 * drained frames, which the writer thread later turns into a row range.
 */
package hms.variables.hdf;

import hec.heclib.util.HecTime;

import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;

class PendingWrite {

    HecTime startTime;
    long writtenCount;
    int interval;
    String subbasinId;
    SpatialVariableType variableType;
    double[][] values;

    public PendingWrite(SpatialVariable var, FrameBuffer buffer) {
        this.startTime = new HecTime(var.getTime());
        // Read before drain, because drain resets the count to zero.
        this.writtenCount = buffer.count(var);
        this.interval = var.getWriteInterval();
        this.subbasinId = var.getDssType();
        this.variableType = var.getType();
        this.values = buffer.drain(var);
    }
}
