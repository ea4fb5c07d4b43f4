package hms.model.basin.sediment;

/**
 * Holds a selectable sediment transport method.
 */
public interface SedimentTransportHost
  { public void setMethod(SedimentKind method);
    /**
     * Gives the parameters of the host's transport method.
     */
    public SedimentParams getTransport();
  }
