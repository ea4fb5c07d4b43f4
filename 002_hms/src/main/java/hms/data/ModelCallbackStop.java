/*
 * Task that tells the listener's target the compute for the listener's source stopped.
 */
package hms.data;

class ModelCallbackStop
        implements Runnable {

    final DispatchingListener listener;

    ModelCallbackStop(DispatchingListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.target.stopped(listener.source);
    }
}
