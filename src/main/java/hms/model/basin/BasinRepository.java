package hms.model.basin;

/**
 * A basin seen as the store of its items, as 003's BasinRemoveTask uses it: an item is found by
 * its name and removed, the basin's listeners told when notify is true. Basin is the store.
 */
public interface BasinRepository {

    /** The item of that name; null when the basin has none. */
    BasinItem findItem(String name);

    /** Removes the item from the basin. */
    void removeItem(BasinItem item, boolean notify);
}
