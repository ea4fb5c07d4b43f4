package hms.model.basin.hydraulics;

/**
 * An object that follows a hydraulic element (HydraulicElement.addLink) until it is released.
 */
public interface LinkedObject {

    /** True once the object no longer follows its element. */
    default boolean isReleased() {
        return false;
    }
}
