/*
 * String-valued Parameter for choosing a sampling mode from three localized choices. The value
 * starts empty and is changed through setValue, which reports whether anything changed. writeValue
 * writes it out as one indented line. copy builds a separate parameter through the copy
 * constructor.
 */
package hms.model;

import hms.Messages;
import hms.model.data.DataComparators;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * A string parameter that selects how a sampler draws its values.
 */
public class SamplerParameter extends Parameter<String>
{
    private String value;

    public SamplerParameter(NamedElement element)
    {
        super(element);
        this.value = "";
    }

    public SamplerParameter(SamplerParameter that)
    {
        super(that);
        this.value = that.getValue();
    }

    public String getValue()
    {
        return this.value;
    }

    /**
     * Sets the value unless it equals the current one.
     * @param newValue the new value.
     * @return true if the value has changed.
     */
    @Override
    public boolean setValue(String newValue)
    {
        // The comparator check runs only when both values are non-null. If either is null, the new
        // value is stored and true is returned, even when null replaces null.
        if(this.value != null && newValue != null)
        {
            if(DataComparators.getComparator().equals(this.value, newValue))
            {
                return false;
            }
        }
        this.value = newValue;
        return true;
    }

    public int writeValue(PrintWriter writer)
    {
        int count = 0;
        String s = getValue();
        // Writes five spaces, the element's internal name, a colon and the value, and counts 1. A
        // null or empty value writes nothing and returns 0.
        if(s != null && s.length() > 0)
        {
            writer.println("     " + getElement().getInternalName() + ": " + s);
            count++;
        }
        return count;
    }

    /**
     * Duplicates this parameter.
     *
     * @return a handle to the duplicated parameter.
     */
    @Override
    public Parameter<String> copy()
    {
        return new SamplerParameter(this);
    }

    /**
     * Provides the choices for this parameter.
     * @return The list of values for filling a comboBox.
     */
    @Override
    public Collection<String> getChoices()
    {
        // LinkedHashSet keeps the insertion order for the combo box. Two messages that localize to
        // the same text would appear only once.
        Set<String> set = new LinkedHashSet<>();
        set.add(Messages.get("UncertaintyParm_Sampler_SpecifiedSequence"));
        set.add(Messages.get("UncertaintyParm_Sampler_SpecifiedRandomIndependent"));
        set.add(Messages.get("UncertaintyParm_Sampler_SpecifiedRandomSame"));
        return set;
    }

    @Override
    public boolean equals(Object that)
    {
        if(this == that) return true;
        if(that == null || getClass() != that.getClass()) return false;
        SamplerParameter thatParm = (SamplerParameter)that;
        // Uses Objects.equals, so the match is exact and null-aware, and it also requires the same
        // owning element.
        return Objects.equals(this.value, thatParm.value) &&
                Objects.equals(this.element, thatParm.element);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(this.value, this.element);
    }

    @Override
    public Object getValueObject()
    {
        return getValue();
    }
}
