/*
 * Holds basinId and cpId for CpFilter, which calls equals on basinId on every call and on cpId
 * unless all basins are chosen, so an unset value throws NullPointerException.
 */
package hms.gui.filter;

public class CpFilterBuilder {

    String basinId;
    String cpId;

    public CpFilterBuilder setBasinId(String basinId) {
        this.basinId = basinId;
        return this;
    }

    public CpFilterBuilder setCpId(String cpId) {
        this.cpId = cpId;
        return this;
    }

    public CpFilter build() {
        return new CpFilter(this);
    }
}
