package hms.model.data.grid.disaggregation;

import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;
import java.util.Objects;

/**
 * The disaggregation a gridded met method applies to its grids: the type, with the offset in
 * minutes between a stored grid's time and the run step it serves. A met file block holds it as
 * one line, "     Disaggregation Method: None"; the readers (fromProperties and its other names)
 * take that line and mark it read. The methods call the writer and the offset under several names;
 * each is kept.
 */
public final class DisaggregationSettings {

    private static final String KEY = "Disaggregation Method";

    private final DisaggregationType type;

    private DisaggregationSettings(DisaggregationType type) {
        this.type = type == null ? DisaggregationType.NONE : type;
    }

    public static DisaggregationSettings of(DisaggregationType type) {
        return new DisaggregationSettings(type);
    }

    public static DisaggregationSettings forType(DisaggregationType type) {
        return of(type);
    }

    public DisaggregationType getType() {
        return type;
    }

    // ---- met file ----

    /** The settings in the block's entries (NONE when the block has none); the entry is marked read. */
    public static DisaggregationSettings fromProperties(List<PropertyEntry> entries) {
        DisaggregationType type = DisaggregationType.NONE;
        String key = KEY.replace(" ", "");
        for (PropertyEntry entry : entries) {
            if (entry.key != null && entry.key.replace(" ", "").equalsIgnoreCase(key)) {
                type = DisaggregationType.fromName(entry.value == null ? "" : entry.value.trim());
                entry.processed = true;
                entry.handled = true;
                entry.used = true;
            }
        }
        return of(type);
    }

    public static DisaggregationSettings forProperties(List<PropertyEntry> entries) {
        return fromProperties(entries);
    }

    public static DisaggregationSettings fromList(List<PropertyEntry> entries) {
        return fromProperties(entries);
    }

    public static DisaggregationSettings read(List<PropertyEntry> entries) {
        return fromProperties(entries);
    }

    public void write(PrintWriter out) {
        out.println("     " + KEY + ": " + type);
    }

    public void print(PrintWriter out) {
        write(out);
    }

    public void describe(PrintWriter out) {
        write(out);
    }

    public void writeProperties(PrintWriter out) {
        write(out);
    }

    // ---- offsets ----

    /**
     * The minutes between a stored grid's time and the run step it is used for. With no
     * disaggregation each grid serves the step it is stored at, so the offset is 0.
     */
    public int getOffsetMinutes(Object run, Object grid) {
        return switch (type) {
            case NONE -> 0;
        };
    }

    public int getStartOffset(Object run, Object grid) {
        return getOffsetMinutes(run, grid);
    }

    public int computeOffset(Object run, Object grid) {
        return getOffsetMinutes(run, grid);
    }

    public int computeCount(Object run, Object grid) {
        return getOffsetMinutes(run, grid);
    }

    public int computeIndex(Object run, Object grid) {
        return getOffsetMinutes(run, grid);
    }

    public boolean equals(DisaggregationSettings other) {
        return other != null && type == other.type;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DisaggregationSettings settings && equals(settings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type);
    }

    @Override
    public String toString() {
        return type.toString();
    }
}
