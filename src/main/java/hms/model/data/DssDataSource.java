package hms.model.data;

import java.util.List;

/**
 * A modifiable DSS data source: the item's own records (the primary, default variant) and any
 * number of further variants, each a DSS file and pathname of its own.
 */
public class DssDataSource extends VariantSource {

    public DssDataSource(boolean inProject, DataSourceItem owner) {
        super(GridEntryType.MODIFIABLE_DSS, inProject, owner);
    }

    /** The variant of a one-variant source becomes the primary variant. */
    public DssDataSource(DataSource2 source, DataSourceItem owner) {
        super(GridEntryType.MODIFIABLE_DSS, List.of(source.getVariant()), source.isInProject(), owner);
        getPrimaryVariant().setDefaultVariant(true);
    }

    /** A copy of the source and all its variants for a new owner. */
    public DssDataSource(DssDataSource source, DataSourceItem owner) {
        super(GridEntryType.MODIFIABLE_DSS, source.getVariants(), source.isInProject(), owner);
    }

    /** The variant the item's own data are written to. */
    public Variant getModifiableVariant() {
        return getPrimaryVariant();
    }

    /** Adds a variant of the given name reading the given DSS file and pathname. */
    public Variant createVariant(String file, String path, String name) {
        Variant variant = addVariant(name);
        variant.setDssFilePath(file);
        variant.setDssPathname(path);
        return variant;
    }
}
