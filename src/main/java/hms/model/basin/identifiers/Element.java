package hms.model.basin.identifiers;

/**
 * An element identified by its name, index and order, made by ElementBuilder.build, which has
 * already checked that the name is given.
 */
public class Element {

    final String name;
    final int index;
    final int order;

    Element(final ElementBuilder builder) {
        this.name = builder.name;
        this.index = builder.index;
        this.order = builder.order;
    }
}
