/*
 * A builder with no settings, where build returns a new NoFilter on every call.
 */
package hms.gui.filter;

public class NoFilterBuilder {

    public NoFilter build() {
        return new NoFilter();
    }
}
