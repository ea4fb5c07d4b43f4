package hms.model.met.hypothetical;

/**
 * Whether a hypothetical storm puts the same depth over the whole area or varies it by a spatial
 * pattern.
 */
public enum DepthType {
    UNIFORM_DEPTH,
    VARIABLE_DEPTH
}
