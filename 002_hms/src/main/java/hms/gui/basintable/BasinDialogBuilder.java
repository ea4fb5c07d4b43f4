/*
 * Collects the basin name, element type and set of selected names for a
 * BasinCharacteristicsDialog; each setter returns the builder for chaining.
 */
package hms.gui.basintable;

import hms.model.element.ElementType;

import java.util.Set;

public class BasinDialogBuilder {
    String name;
    ElementType componentType;
    Set names;

    public BasinDialogBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public BasinDialogBuilder setComponentType(ElementType elementType) {
        this.componentType = elementType;
        return this;
    }

    public BasinDialogBuilder setNames(Set names) {
        this.names = names;
        return this;
    }

    /**
     * Name and type are required, and an empty name fails like a null one; names is not checked.
     * Building constructs the dialog, which opens its window.
     */
    public BasinCharacteristicsDialog build() {
        if (name == null || name.isEmpty())
            throw new IllegalStateException("Basin name must be provided");
        if (componentType == null)
            throw new IllegalStateException("ComponentType must be provided");
        return new BasinCharacteristicsDialog(this);
    }
}
