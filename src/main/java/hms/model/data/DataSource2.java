package hms.model.data;

import java.util.List;

/**
 * The data source of one variant: manual entry (the records the item keeps in the project's DSS
 * file, under a pathname made from the item's properties) or an external DSS record the item only
 * reads.
 */
public class DataSource2 extends VariantSource {

    private String description = "";

    public DataSource2(GridEntryType type, boolean inProject, DataSourceItem owner) {
        super(type, inProject, owner);
    }

    /** A copy of the source for a new owner. */
    public DataSource2(DataSource2 source, DataSourceItem owner) {
        this(source, source.getType(), owner);
    }

    /** The source's variant, copied for a new owner, under another type. */
    public DataSource2(DataSource2 source, GridEntryType type, DataSourceItem owner) {
        super(type, List.of(source.getVariant()), source.isInProject(), owner);
        description = source.description;
    }

    /** The primary variant of a modifiable DSS source, copied for a new owner. */
    public DataSource2(DssDataSource source, GridEntryType type, DataSourceItem owner) {
        super(type, List.of(source.getPrimaryVariant()), source.isInProject(), owner);
    }

    @Override
    public Variant getVariant() {
        return getActiveVariant();
    }

    /** The variant of an external DSS source. */
    public Variant getExternalVariant() {
        return getActiveVariant();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description == null ? "" : description;
    }

    /** A manual-entry record is kept under the item's name: the B part of its pathname follows it. */
    public void setGageName(String name) {
        if (getType() == GridEntryType.MANUAL_ENTRY) {
            getVariant().setBPart2(name);
        }
    }
}
