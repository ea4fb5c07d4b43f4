/*
 * Enumerates the Green and Ampt loss parameters, giving each an internal name, a Messages key for
 * display text and an order index, and exposes them through NamedElement under the GREEN_AMPT
 * category. A blank-free copy of each internal name is computed once and is what fromName matches
 * against, case-insensitively, returning UNDEFINED when nothing matches. Order indexes are not
 * unique: the suction and sorptivity entries share 6 and their scale factors share 7.
 */
package hms.model.basin.greenampt;

import hms.Messages;
import hms.model.MethodCategory;
import hms.util.DataTimeUtil;
import hms.model.ComponentType;
import hms.model.NamedElement;

/**
 * Represents the parameters of the Green and Ampt loss rate method.
 */
public enum LossParameter implements NamedElement {
    /** Moisture deficit (0) */
    MOISTURE_DEFICIT("Moisture Deficit", "GAMoistureDeficitKey", 0),
    /** Moisture deficit scale factor (1) */
    MOISTURE_DEFICIT_SF("Moisture Deficit Scale Factor", "GAMoistureDeficit_SFKey", 1),
    /** initial content (2) */
    INITIAL_CONTENT("Initial Content", "GAInitialContentKey", 2),
    /** initial content scale factor (3) */
    INITIAL_CONTENT_SF("Initial Content Scale Factor", "GAInitialContent_SFKey", 3),
    /** saturated content (4) */
    SATURATED_CONTENT("Saturated Content", "GASaturatedContentKey", 4),
    /** saturated content scale factor (5) */
    SATURATED_CONTENT_SF("Saturated Content Scale Factor", "GASaturatedContent_SFKey", 5),
    /** Suction (6) */
    WETTING_FRONT_SUCTION("Wetting Front Suction", "GAWettingFrontSuctionKey", 6),
    /** Soil Sorptivity (6) */
    SOIL_SORPTIVITY("Soil Sorptivity", "GASoilSorptivityKey", 6),
    /** Suction scale factor (7) */
    WETTING_FRONT_SUCTION_SF("Wetting Front Suction Scale Factor", "GAWettingFrontSuction_SFKey", 7),
    /** Soil sorptivity scale factor (7) */
    SOIL_SORPTIVITY_SF("Soil Sorptivity Scale Factor", "GASoilSorptivity_SFKey", 7),
    /** Hydraulic conductivity (8) */
    HYDRAULIC_CONDUCTIVITY("Hydraulic Conductivity", "GAHydraulicConductivityKey", 8),
    /** Hydraulic conductivity scale factor (9) */
    HYDRAULIC_CONDUCTIVITY_SF("Hydraulic Conductivity Scale Factor", "GAHydraulicConductivity_SFKey", 9),
    /** Percent impervious area (10) */
    PERCENT_IMPERVIOUS("Percent Impervious Area", "GAPercentImperviousKey", 10),
    /** Undefined parameter (-1) */
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);

    /*
     * Private member variables
     */
    private String _internalName = "";
    /**
     * Messages key, resolved on every getDisplayName call rather than cached.
     */
    private String _displayStringKey = "";
    /**
     * Computed once in the constructor; per getNoBlanksName it holds the internal name without
     * spaces, e.g. "Moisture Deficit" becomes "MoistureDeficit".
     */
    private String _noBlanksName = "";
    /**
     * Not unique across constants (WETTING_FRONT_SUCTION and SOIL_SORPTIVITY both use 6), so it
     * cannot identify a parameter by itself; UNDEFINED uses -1.
     */
    private int _orderIndex = 0;

    /**
     * Private Constructor
     */
    private LossParameter(String value, String key, int index) {
        _internalName = value;
        _displayStringKey = key;
        _orderIndex = index;
        // Precomputed so fromName compares against a stored value instead of stripping blanks on
        // every comparison.
        _noBlanksName = DataTimeUtil.removeBlanks(value);
    }

    @Override
    public String getInternalName() {
        return _internalName;
    }

    /**
     * Returns an internal name of this enum value with no spaces between
     * words.
     *
     * @return String internal name of the parameter with no spaces
     */
    public String getNoBlanksName() {
        return _noBlanksName;
    }

    /**
     * Returns the order index of this enum value
     *
     * @return the order index of this enum value
     */
    @Override
    public int getIndex() {
        return _orderIndex;
    }

    /**
     * Returns the display name of this enum value, optionally prefixed with
     * the loss method name. The names are read from the Messages property file.
     *
     * @return String display name of the parameter
     */
    @Override
    public String getDisplayName(boolean addName) {
        String displayName = "";
        if (addName) {
            // Example: with addName true the result is the LAM_Name text, then " - ", then the
            // parameter's own text; with false only the parameter's text.
            displayName = Messages.get("LAM_Name") + " - ";
        }
        return displayName.concat(Messages.get(_displayStringKey));
    }

    /**
     * Returns the element category type.
     *
     * @return the element category type
     */
    @Override
    public MethodCategory getCategory() {
        // Every constant, UNDEFINED included, reports the Green and Ampt category.
        return LossMethodType.GREEN_AMPT.getCategory();
    }

    /**
     * Gets the loss parameter by the internal name of the parameter with
     * blanks removed
     *
     * @param name the internal name without blanks of the parameter to get
     * @return LossParameter the parameter that matches the input
     */
    public static LossParameter fromName(String name) {
        // Input must already lack blanks: "MoistureDeficit" or "moisturedeficit" match, "Moisture
        // Deficit" does not; first match in declaration order wins, and null falls through to
        // UNDEFINED.
        for (LossParameter test : values()) {
            if (test.getNoBlanksName().equalsIgnoreCase(name)) return test;
        }
        return LossParameter.UNDEFINED;
    }
}
