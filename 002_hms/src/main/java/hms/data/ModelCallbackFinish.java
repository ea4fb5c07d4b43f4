/*
 * Task that tells the listener's target the compute finished for the listener's source.
 */
package hms.data;

class ModelCallbackFinish
        implements Runnable {

    final DispatchingListener listener;

    ModelCallbackFinish(DispatchingListener listener) {
        this.listener = listener;
    }

    public void run() {
        listener.target.finished(listener.source);
    }
}
