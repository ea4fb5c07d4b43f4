package hms.core;

/**
 * Listener interface for object that need to know when other objects change their state.
 *
 */
public interface Listener {

    /**
     * Angle calls this only when its value changes beyond its equality tolerance.
     */
    public void onChanged();

}
