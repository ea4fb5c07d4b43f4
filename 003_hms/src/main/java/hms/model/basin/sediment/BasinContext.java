/*
 * Wraps a BasinElement2 and returns it, its hydraulics and the sediment properties from its
 * sediment settings, read through the basin on every call; the two record accessors always throw
 * UnsupportedOperationException.
 */
package hms.model.basin.sediment;

import hms.model.basin.BasinElement2;

/**
 * Gives access to the basin element that a sediment method belongs to.
 */
public class BasinContext
  { private final BasinElement2 basin;
    BasinContext(BasinElement2 basin)
      { this.basin = basin; }
    public BasinElement2 getBasin()
      { return this.basin; }
    BasinElement getHydraulics()
      { return this.basin.getHydraulics(); }
    public SedimentProperties2 getBasinModel()
      { return this.basin.getSedimentSettings().getSedimentProperties(); }
    public FallVelocityMethod getRecord()
      { throw new UnsupportedOperationException(); }
    public void setRecord(FallVelocityMethod record)
      { throw new UnsupportedOperationException(); }
  }
