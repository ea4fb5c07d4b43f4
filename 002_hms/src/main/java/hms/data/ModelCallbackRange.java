/*
 * Task that reports the last data time processed, with the listener's source, to the listener's
 * target.
 */
package hms.data;

import hec.heclib.util.HecTime;

class ModelCallbackRange
        implements Runnable {

    final HecTime time;
    final DispatchingListener listener;

    ModelCallbackRange(DispatchingListener listener, HecTime time) {
        this.listener = listener;
        this.time = time;
    }

    public void run() {
        listener.target.dataProcessed(listener.source, time);
    }
}
