package hms.model.data.gage;

import hms.model.data.DataGage;
import hms.model.data.GageType;
import hms.model.data.Variant;

import java.util.List;

/**
 * A gage as its listeners and the explorer see it: its name, its kind of data and the variants
 * (the filled data slots) of its data source.
 */
public class ChangeSource {

    private final DataGage gage;

    public ChangeSource(DataGage gage) {
        this.gage = gage;
    }

    /** The gage itself. */
    public DataGage getGage() {
        return gage;
    }

    public String getName() {
        return gage.getName();
    }

    public GageType getType() {
        return gage.getGageType();
    }

    /** The variants of the gage's data source; empty when the gage has no data source. */
    public List<Variant> getItems() {
        return gage.getDataSource() == null ? List.of() : gage.getDataSource().getVariants();
    }
}
