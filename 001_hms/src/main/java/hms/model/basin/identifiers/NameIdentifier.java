/*
 * Wraps a single name string as an identifier. Instances come only from the static factory.
 * Equality and hashing rest on the name alone, the string form is the name itself, and every
 * instance reports itself valid.
 */
package hms.model.basin.identifiers;

import java.util.Objects;

/**
 * An identifier based on a simple name.
 */
public class NameIdentifier implements Identifier {
    /**
     * Set once by the factory and used for equality, hashing and the string form.
     */
    private final String name;

    /**
     * Create a new identifier with the specified name.
     *
     * @param name the name of the identifier
     */
    private NameIdentifier(final String name) {
        this.name = name;
    }

    /**
     * Create a new identifier with the specified name.
     *
     * @param name name of the identifier
     * @return a new identifier
     */
    public static NameIdentifier of(final String name) {
        return new NameIdentifier(name);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // The exact class must match, so a subclass instance never equals a NameIdentifier even
        // with the same name.
        if (o == null || getClass() != o.getClass()) return false;
        final NameIdentifier other = (NameIdentifier) o;
        return name.equals(other.name);
    }

    @Override
    public int hashCode() {
        // Hashes only the name, so equal identifiers share a hash code.
        return Objects.hash(name);
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean isValid() {
        // No check is made, so this is true for any name, including an empty one.
        return true;
    }

}
