/*
 * Lists the erosion limit choices, each with an internal name and a message key for its display
 * name; both lookups return UNSPECIFIED when nothing matches.
 */
package hms.model.basin.sediment;

import hms.Messages;

public enum ErosionLimitMethod
  { NONE("--NONE--", "ReachSed_InitGradeCurve_None"),
    CHARACTERISTIC_LENGTH("LENGTH-DEPTH RATIO", "ReachSed_ErosionLimit_LDRatio"),
    UNSPECIFIED("UNSPECIFIED", "UndefinedParameterKey");

    private final String internalName;
    private final String displayStringKey;

    private ErosionLimitMethod(String internalName, String displayStringKey)
      { this.internalName = internalName; this.displayStringKey = displayStringKey; }
    public String toString()
      { return this.internalName; }
    public String getDisplayName()
      { return Messages.get(displayStringKey); }
    /**
     * Display strings are fetched through Messages on every call before the case-insensitive
     * comparison.
     */
    public static ErosionLimitMethod fromDisplayName(String displayName)
      { for(ErosionLimitMethod method : ErosionLimitMethod.values())
            if (method.getDisplayName().equalsIgnoreCase(displayName))
                return method;
        return UNSPECIFIED;
      }
    /**
     * Each constant is tried against its internal name and then its Java constant name, both
     * ignoring case; for example, "LENGTH-DEPTH RATIO" and "characteristic_length" both give
     * CHARACTERISTIC_LENGTH.
     */
    public static ErosionLimitMethod fromInternalName(String internalName)
      { for(ErosionLimitMethod method : ErosionLimitMethod.values())
            if (method.toString().equalsIgnoreCase(internalName))
                return method;
            else if (method.name().equalsIgnoreCase(internalName))
                return method;
        return UNSPECIFIED;
      }
  }
