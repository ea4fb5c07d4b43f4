package hms;

/**
 * Where a model part reports its numbered messages while it is checked or computed (an element
 * passes itself, and its reports go on to its network and run). The parts call the one report
 * under several names: {@link #addMessage}, {@link #report}, {@link #add} and {@link #log}.
 */
public interface MessageLog {

    /** Reports message {@code code} with its arguments. */
    void reportError(int code, Object[] args, ErrorLevel level, ErrorDestination destination);

    default void addMessage(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        reportError(code, args, level, destination);
    }

    default void report(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        reportError(code, args, level, destination);
    }

    default void add(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        reportError(code, args, level, destination);
    }

    default void log(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
        reportError(code, args, level, destination);
    }
}
