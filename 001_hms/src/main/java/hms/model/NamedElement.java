/*
 * Contract that model elements such as ElementKind implement, covering name lookups, an index and
 * a category.
 */
package hms.model;

/**
    A named element of the model, with an internal name, an index, a display
name and a category.
 */
public interface NamedElement
{
    String getInternalName();

    int getIndex();

    String getDisplayName(boolean isPadded);

    MethodCategory getCategory();

    /** The name messages show: the display name. */
    default String getName(boolean isPadded)
    {
        return getDisplayName(isPadded);
    }
}
