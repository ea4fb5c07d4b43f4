/*
 * Orders Locale objects by their display names in the default locale, and leaves the string
 * comparison to the shared DataComparators comparator.
 */
package hms.model;

import hms.model.data.DataComparators;

import java.util.Comparator;
import java.util.Locale;

public class LocaleNameComparator implements Comparator
{
    public int compareDisplayNames(Locale loc1, Locale loc2)
    {
        String name1 = loc1.getDisplayName();
        String name2 = loc2.getDisplayName();
        return DataComparators.getComparator().compare(name1, name2);
    }

    @Override
    public int compare(Object object1, Object object2)
    {
        // This is a raw Comparator, so an argument that is not a Locale fails here with
        // ClassCastException.
        Locale loc1 = (Locale)object1;
        Locale loc2 = (Locale)object2;
        return compareDisplayNames(loc1, loc2);
    }
}
