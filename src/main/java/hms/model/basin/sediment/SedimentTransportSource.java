package hms.model.basin.sediment;

/**
 * Owns the hindered settling velocity method that a sediment transport computes with; the
 * settling velocity editor shows it and lets the user change it.
 */
public interface SedimentTransportSource
  { /** The hindered settling method in use, with its parameters. */
    HinderedSettling getHinderedSettling();
    ClearWaterMethod getHinderedSettlingType();
    /** Replaces the hindered settling method by a new one of the type. */
    void setHinderedSettlingType(ClearWaterMethod type);
    default ClearWaterMethod getClearWaterMethod()
      { return getHinderedSettlingType(); }
    default void setClearWaterMethod(ClearWaterMethod type)
      { setHinderedSettlingType(type); }
  }
