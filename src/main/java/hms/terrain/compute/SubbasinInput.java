package hms.terrain.compute;

/**
 * A subbasin to summarise a grid over: its name (the key of its result) and the id of its feature
 * in the basin's subbasin layer.
 */
public final class SubbasinInput {

    private final String name;
    private final long id;

    SubbasinInput(Builder builder) {
        this.name = builder.name;
        this.id = builder.id;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public long getId() {
        return id;
    }

    public static final class Builder {

        String name;
        long id;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public SubbasinInput build() {
            return new SubbasinInput(this);
        }
    }
}
