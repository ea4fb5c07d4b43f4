/*
 * Holds a basin name for BasinFilter, and build passes the builder itself to the filter's
 * constructor.
 */
package hms.gui.filter;

public class BasinFilterBuilder {

    String basinId;

    public BasinFilterBuilder setBasinId(String basinId) {
        this.basinId = basinId;
        return this;
    }

    public BasinFilter build() {
        return new BasinFilter(this);
    }
}
