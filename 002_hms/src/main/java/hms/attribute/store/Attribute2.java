/*
 * A named value attached to one feature, read by writers through these two methods.
 */
package hms.attribute.store;

public interface Attribute2 {
    String getName();
    Object getValue();
}
