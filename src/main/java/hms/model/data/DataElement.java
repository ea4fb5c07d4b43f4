package hms.model.data;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/**
 * Identifies one time series of an element: its kind, and for kinds that come in several series
 * (sediment by grain class, gate openings by structure) a description telling them apart. Elements
 * of a kind without description are shared, one per kind (of, forKind); create makes one with a
 * description. Two elements are equal when kind and description are. toString gives the kind's
 * constant name, which is how analysis points and output selections store it.
 */
public final class DataElement {
    private static final Map<SeriesKind, DataElement> BY_KIND = new EnumMap<>(SeriesKind.class);

    private final SeriesKind kind;
    private final String description;

    private DataElement(SeriesKind kind, String description) {
        this.kind = Objects.requireNonNull(kind);
        this.description = description;
    }

    /** The shared element of a kind. */
    public static DataElement of(SeriesKind kind) {
        synchronized (BY_KIND) {
            return BY_KIND.computeIfAbsent(kind, k -> new DataElement(k, null));
        }
    }

    public static DataElement forKind(SeriesKind kind) {
        return of(kind);
    }

    /** An element of a kind told apart from others of that kind by its description. */
    public static DataElement create(SeriesKind kind, String description) {
        return new DataElement(kind, description);
    }

    public SeriesKind getKind() {
        return kind;
    }

    public SeriesKind getType() {
        return kind;
    }

    /** The description given to create, or else the kind's name. */
    public String getDescription() {
        return description != null ? description : kind.toString();
    }

    public boolean equals(DataElement other) {
        return other != null && kind == other.kind && Objects.equals(description, other.description);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DataElement e && equals(e);
    }

    @Override
    public int hashCode() {
        return Objects.hash(kind, description);
    }

    @Override
    public String toString() {
        return kind.toString();
    }
}
