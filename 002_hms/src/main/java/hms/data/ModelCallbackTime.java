/*
 * Task that passes the last data time checked, with the listener's source, to the listener's
 * target when run.
 */
package hms.data;

import hec.heclib.util.HecTime;

class ModelCallbackTime
        implements Runnable {

    final HecTime time;
    final DispatchingListener listener;

    ModelCallbackTime(DispatchingListener listener, HecTime time) {
        this.listener = listener;
        this.time = time;
    }

    @Override
    public void run() {
        listener.target.dataChecked(listener.source, time);
    }
}
