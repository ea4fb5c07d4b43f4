/*
 * Mutable holder for the basin name and element id. build passes the builder to BasinExport, which
 * copies both values, so the builder can be changed and reused afterwards.
 */
package hms.attribute;

public class BasinExportBuilder {
    String basinName;
    String basinId;

    public BasinExportBuilder setBasinName(String basinName) {
        this.basinName = basinName;
        return this;
    }

    public BasinExportBuilder setBasinId(String basinId) {
        this.basinId = basinId;
        return this;
    }

    public BasinExport build() {
        return new BasinExport(this);
    }
}
