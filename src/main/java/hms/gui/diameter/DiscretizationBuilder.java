package hms.gui.diameter;

/**
 * Builds the key of one discretization cell: the subbasin it belongs to and its grid indexes.
 */
public final class DiscretizationBuilder {

    /** One cell of a subbasin's discretization; equal ids and indexes make equal keys. */
    public record Cell(String id, int indexI, int indexJ) {
    }

    private String id;
    private int indexI;
    private int indexJ;

    public static DiscretizationBuilder newBuilder() {
        return new DiscretizationBuilder();
    }

    public DiscretizationBuilder setId(String id) {
        this.id = id;
        return this;
    }

    public DiscretizationBuilder setIndexI(int indexI) {
        this.indexI = indexI;
        return this;
    }

    public DiscretizationBuilder setIndexJ(int indexJ) {
        this.indexJ = indexJ;
        return this;
    }

    public Cell build() {
        return new Cell(id, indexI, indexJ);
    }
}
