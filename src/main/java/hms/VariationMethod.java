package hms;

/** A setting of a gridded soil moisture input's variation (pattern, scale, name parts, series) reported to its listeners. */
public interface VariationMethod {
}
