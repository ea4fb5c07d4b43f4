package hms.model.met;

/**
 * The met quantity a humidity method or element gives.
 */
public enum MetParameter {
    RELATIVE_HUMIDITY,
    DEW_POINT
}
