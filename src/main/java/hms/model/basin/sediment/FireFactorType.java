package hms.model.basin.sediment;

/**
 * How the LA debris flow method gets its fire factor: entered by the user, or computed by Pak
 * and Lee from the burn date and the burned percent of the subbasin.
 */
public enum FireFactorType {
    USER_SPECIFIED("User Specified"),
    PAK_LEE("Pak and Lee");

    private final String internalName;

    FireFactorType(String internalName) {
        this.internalName = internalName;
    }

    @Override
    public String toString() {
        return internalName;
    }
}
