package hms.model.basin.sediment;

/**
 * Owns a sediment transport potential method (a reach's sediment properties, a basin's erosion
 * model) that an editor shows and lets the user change. The owners name the setter differently
 * (setSedimentTransportType, setSedimentMethod); each overrides one of the setters, and the
 * others reach it.
 */
public interface ErosionProvider
  { /** The transport potential method in use, with its parameters. */
    SedimentParams getSedimentTransport();
    default SedimentParams getSedimentParams()
      { return getSedimentTransport(); }
    /** Replaces the method in use by a new one of the kind. */
    default void setSedimentKind(SedimentKind kind)
      { setSedimentTransportType(kind); }
    default void setSedimentTransportType(SedimentKind kind)
      { setSedimentMethod(kind); }
    default void setSedimentMethod(SedimentKind kind)
      { setSedimentTransportType(kind); }
  }
