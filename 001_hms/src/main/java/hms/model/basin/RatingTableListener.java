/*
 * Subscribes to a rating table on behalf of a RatingTableHolder. Each change callback (values
 * cleared, or a new description, name, units or precision) becomes a dataChanged call on the
 * holder's basin element, and none of these overrides calls the superclass version.
 */
package hms.model.basin;

import hms.model.data.PairedDataNode;
import hms.model.data.TableData;

/**
 * Listener to the paired data points containing a rating table
 * that is associated with a basin.
 *
 * main purpose is to propagate any changes made to the rating table
 * to subscribers of the basin
 */
class RatingTableListener extends PairedDataNode {
    private RatingTableHolder owner;
    /**
     * RatingTableHolder sets this to the same holder as owner; unlike owner, it is not cleared on
     * detach.
     */
    final RatingTableHolder outer;

    public RatingTableListener(RatingTableHolder outer, RatingTableHolder owner, TableData ratTable) {
        super(ratTable);
        this.outer = outer;
        this.owner = owner;
    }

    @Override
    public void detach() {
        super.detach();
        // Dropping the holder reference means the listener no longer reaches the element after
        // detaching.
        this.owner = null;
    }

    @Override
    public void clearValues() {
        this.owner.getBasin().dataChanged();
    }

    @Override
    public void setDescription(String description) {
        this.owner.getBasin().dataChanged();
    }

    @Override
    public void setName(String name) {
        this.owner.getBasin().dataChanged();
    }

    @Override
    public void setNameAndUnits(String name, String units) {
        this.owner.getBasin().dataChanged();
    }

    @Override
    public void setPrecision(int displayPrecision) {
        this.owner.getBasin().dataChanged();
    }
}
