/*
 * Maps the capillarity methods to localized display text and resolves a constant back from either
 * that display text or its constant name. Display text is looked up in Messages from a key on
 * every call, not stored. Both lookups scan the constants in declaration order and fall back to
 * SUCTION when nothing matches, so callers never get null or UNDEFINED back from a lookup.
 */
package hms.model.basin.greenampt;

import hms.Messages;
import java.util.Arrays;

/**
 * This enum defines the methods that can be used to compute capillarity forces.
 * 
 *
 */
public enum CapillarityMethod {
    /**
     * Wetting front suction.
     */
    SUCTION("LAM_GreenAmptCapillarityMethod_Suction"),
    /**
     * Soil sorptivity.
     */
    SORPTIVITY("LAM_GreenAmptCapillarityMethod_Sorptivity"),
    UNDEFINED("");

    /**
     * Holds a Messages key rather than text, so getDisplayName follows whatever bundle Messages
     * currently serves.
     */
    private final String displayKey;

    CapillarityMethod(String displayKey) {
        this.displayKey = displayKey;
    }

    /**
     * Gets the CapillarityMethod given a string.
     *
     * @param displayString String display name of the CapillarityMethod to
     * identify.
     * @return CapillarityMethod that matches the supplied display String, or
     * {@link #SUCTION} if the display string doesn't match any and can thus
     * be considered null or invalid.
     */
    public static CapillarityMethod fromDisplayName(String displayString) {
        // Exact, case-sensitive match against the freshly looked-up text; a null or unknown string
        // matches nothing and yields SUCTION.
        return Arrays.stream(CapillarityMethod.values()).filter(cm -> cm.getDisplayName().equals(displayString))
                .findFirst()
                .orElse(SUCTION);
    }

    /**
     * Gets the CapillarityMethod whose name matches the given string, or
     * {@link #SUCTION} if none matches.
     */
    public static CapillarityMethod fromName(String name) {
        // toString is not overridden here, so this compares against constant names: "SORPTIVITY"
        // matches, but "sorptivity" falls back to SUCTION.
        return Arrays.stream(CapillarityMethod.values()).filter(cm -> cm.toString().equals(name))
                .findFirst()
                .orElse(SUCTION);
    }

    /**
     * Gets the display string for the capillarity method.
     *
     * @return String display string for the capillarity method.
     */
    public String getDisplayName() {
        return Messages.get(displayKey);
    }
}
