/*
 * Task that reports one computed model element and its latest checked data time to the listener's
 * target, passing the listener's source first.
 */
package hms.data;

import hec.heclib.util.HecTime;
import hms.model.ModelElement;

class ModelCallbackResult
        implements Runnable {

    final ModelElement element;
    final HecTime time;
    final DispatchingListener listener;

    ModelCallbackResult(DispatchingListener listener, ModelElement element, HecTime time) {
        this.listener = listener;
        this.element = element;
        this.time = time;
    }

    public void run() {
        listener.target.elementComputed(listener.source, element, time);
    }
}
