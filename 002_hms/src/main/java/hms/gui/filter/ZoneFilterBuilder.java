/*
 * Holds basinId, cpId and zoneId for ZoneFilter, which compares each with its all-items text;
 * build does no checks, so an unset value that reaches such a comparison throws
 * NullPointerException.
 */
package hms.gui.filter;

public class ZoneFilterBuilder {

    String basinId;
    String cpId;
    String zoneId;

    public ZoneFilterBuilder setBasinId(String basinId) {
        this.basinId = basinId;
        return this;
    }

    public ZoneFilterBuilder setCpId(String cpId) {
        this.cpId = cpId;
        return this;
    }

    public ZoneFilterBuilder setZoneId(String zoneId) {
        this.zoneId = zoneId;
        return this;
    }

    public ZoneFilter build() {
        return new ZoneFilter(this);
    }
}
