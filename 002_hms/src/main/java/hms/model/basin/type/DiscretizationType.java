/*
 * Lists the discretization kinds, each with an internal name written to basin files and a message
 * key for the localized name shown to users; fromName maps either form back to a constant.
 */
package hms.model.basin.type;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelCategory;

public enum DiscretizationType implements ModelCategory {
    NONE("None", "discretization_none_name"),
    STRUCTURED("Structured", "discretization_structured_name"),
    UNSTRUCTURED("Unstructured", "discretization_unstructured_name"),
    FILE_SPECIFIED("File-Specified", "discretization_from_file_name");

    private final String internalName;
    private final String displayStringKey;

    DiscretizationType(String name, String internationalizationKey) {
        this.internalName = name;
        this.displayStringKey = internationalizationKey;
    }

    /**
     * The discretization write methods print this internal name after "Discretization:", and
     * fromName accepts that name when the file is read back.
     */
    @Override
    public String toString(){ return this.internalName;}

    /**
     * Matching is against the localized display name from Messages (a chooser's item) or the
     * internal name (a file's keyword), ignoring case. Unmatched or null names give NONE.
     */
    public static DiscretizationType fromName(String name) {
        DiscretizationType[] discretizationTypes = DiscretizationType.values();
        for (DiscretizationType discretizationType : discretizationTypes) {
            if ( discretizationType.getDisplayName().equalsIgnoreCase(name)
                    || discretizationType.internalName.equalsIgnoreCase(name) ) {
                return discretizationType;
            }
        }
        return NONE;
    }

    /**
     * Looks the key up through Messages on each call rather than storing the text.
     */
    @Override
    public String getDisplayName() {
        return Messages.getString(this.displayStringKey);
    }

    @Override
    public MethodCategory getCategory() {
        return MethodCategory.DISCRETIZATION;
    }
}
