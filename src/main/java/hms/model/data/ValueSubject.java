package hms.model.data;

/**
 * Something whose value observers ({@link ValueObserver}) hear of its changes: its state (whether
 * it may be edited), its name, description, properties and values. An observer registers itself
 * when it is made and takes itself out on dispose.
 */
public interface ValueSubject {

    void addObserver(ValueObserver observer);

    void removeObserver(ValueObserver observer);
}
