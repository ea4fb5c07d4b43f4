/*
 * Lists the deposition limit choices; each pairs an internal name, which toString returns and
 * fromInternalName matches, with a message key that getDisplayName resolves through Messages.
 */
package hms.model.basin.sediment;

import hms.Messages;

public enum DepositionLimitMethod
  { NONE("--None--", "ReachSed_DepositionLimit_None"),
    FALL_VELOCITY("Effective Depth", "ReachSed_DepositionLimit_EffDepth"),
    PERCENT("User-Specified", "ReachSed_DepositionLimit_UserSpecified");

    private final String internalName;
    private final String displayStringKey;

    private DepositionLimitMethod(String internalName, String displayStringKey)
      { this.internalName = internalName; this.displayStringKey = displayStringKey; }
    public String toString()
      { return this.internalName; }
    public String getDisplayName()
      { return Messages.get(displayStringKey); }
    /**
     * Resolves each constant's display string on every call and compares ignoring case; a name
     * that matches nothing gives NONE.
     */
    public static DepositionLimitMethod fromDisplayName(String displayName)
      { for (DepositionLimitMethod method : DepositionLimitMethod.values())
            if (method.getDisplayName().equalsIgnoreCase(displayName))
                return method;
        return NONE;
      }
    /**
     * Matching ignores case and falls back to NONE, so an unknown name means no limit; for
     * example, "effective depth" gives FALL_VELOCITY.
     */
    public static DepositionLimitMethod fromInternalName(String internalName)
      { for (DepositionLimitMethod method : DepositionLimitMethod.values())
            if (method.toString().equalsIgnoreCase(internalName))
                return method;
        return NONE;
      }
  }
