package hms.model;

import java.util.Collection;

/**
 * A parameter whose value is chosen from a list (the choices a combo box offers), such as how a
 * sampler draws its values.
 */
public abstract class Parameter<T> extends Parameter2<T> {

    protected Parameter(NamedElement element) {
        super(element);
    }

    protected Parameter(Parameter<T> that) {
        super(that);
    }

    @Override
    public abstract Parameter<T> copy();

    /** The values the parameter may take. */
    public abstract Collection<T> getChoices();
}
