package hms.model.met.events;

/**
 * A met model part whose parameter events MetEventListeners hear: it keeps the listeners added
 * to it and tells each of them (onEvent) of a changed parameter.
 */
public interface MetEventSource {

    void addMetEventListener(MetEventListener listener);

    void removeMetEventListener(MetEventListener listener);
}
