package hms.model.data;

import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The variants of a data source and what the kinds of source share: reading the Variant blocks
 * of an item's property list, writing them back after the Data Source Type line, copying them for
 * a new owner, and answering Variant's questions about its owner.
 */
abstract class VariantSource extends hms.model.data.datasource.DataSource implements DataOwner {

    private final DataSourceItem owner;

    private final GridEntryType type;

    private final boolean inProject;

    private final List<Variant> variants = new ArrayList<>();

    private Variant active;

    private boolean updating;

    /** A source of one new default variant. */
    VariantSource(GridEntryType type, boolean inProject, DataSourceItem owner) {
        this.owner = owner;
        this.type = type;
        this.inProject = inProject;
        Variant variant = new Variant(inProject, this);
        variants.add(variant);
        active = variant;
        updating = true;
        variant.setDefaultVariant(true);
        updating = false;
    }

    /** A source of the given type with copies of the given variants for a new owner. */
    VariantSource(GridEntryType type, List<Variant> copied, boolean inProject, DataSourceItem owner) {
        this.owner = owner;
        this.type = type;
        this.inProject = inProject;
        for (Variant variant : copied) {
            Variant copy = new Variant(variant, this);
            variants.add(copy);
            if (copy.isDefaultVariant() || active == null) {
                active = copy;
            }
        }
        if (active == null) {
            active = new Variant(inProject, this);
            variants.add(active);
        }
    }

    @Override
    public GridEntryType getType() {
        return type;
    }

    @Override
    public Variant getActiveVariant() {
        return active;
    }

    @Override
    public List<Variant> getVariants() {
        return Collections.unmodifiableList(variants);
    }

    boolean isInProject() {
        return inProject;
    }

    /** Adds a variant that is not the default one. */
    Variant addVariant(String name) {
        Variant variant = new Variant(inProject, this);
        variant.setName(name);
        variants.add(variant);
        return variant;
    }

    // ------------------------------------------------------------------ DataOwner

    @Override
    public DataSourceItem getDataSourceItem() {
        return owner;
    }

    /** Manual-entry data go to the project's own DSS file. */
    @Override
    public boolean isAutoDssFile() {
        return type == GridEntryType.MANUAL_ENTRY;
    }

    @Override
    public boolean isOwnerUpdating() {
        return updating;
    }

    /** The variant made default becomes the one read and written. */
    @Override
    public void onVariantChanged(Variant variant) {
        if (variants.contains(variant)) {
            active = variant;
        }
    }

    // ------------------------------------------------------------------ file

    /**
     * Reads each Variant ... End Variant block of the list that no reader has taken yet; the
     * variants read replace the present ones, the default one becoming the active variant.
     */
    @Override
    public void read(List<PropertyEntry> entries, GageLoadContext context) {
        List<Variant> read = new ArrayList<>();
        List<PropertyEntry> block = null;
        for (PropertyEntry entry : entries) {
            if (entry.handled || entry.processed) {
                continue;
            }
            if (entry.key.equalsIgnoreCase("Variant")) {
                block = new ArrayList<>();
            }
            if (block == null) {
                continue;
            }
            block.add(entry);
            if (entry.key.equalsIgnoreCase("EndVariant")) {
                read.add(readVariant(block, context));
                block = null;
            }
        }
        if (block != null) {
            read.add(readVariant(block, context));
        }
        if (read.isEmpty()) {
            return;
        }
        variants.clear();
        variants.addAll(read);
        active = read.get(0);
        for (Variant variant : read) {
            if (variant.isDefaultVariant()) {
                active = variant;
            }
        }
    }

    private Variant readVariant(List<PropertyEntry> block, GageLoadContext context) {
        updating = true;
        try {
            Variant variant = new Variant(inProject, this);
            variant.readRecords(block, context);
            for (PropertyEntry entry : block) {
                entry.processed = true;
            }
            return variant;
        } finally {
            updating = false;
        }
    }

    @Override
    public void describe(PrintWriter writer) {
        writer.println("     Data Source Type: " + type);
        for (Variant variant : variants) {
            variant.writeTo(writer);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }
}
