/*
 * Adapts a lateral weir hydraulics object to the real-function interface, so that evaluate returns
 * its free flow for the given argument.
 */
package hms.model.basin.hydraulics;

/**
 * Function that forwards evaluation to a lateral weir hydraulics object.
 */
public class ForwardingHydraulicsFunction implements hms.model.basin.RealFunction {
  protected LateralWeirHydraulics  delegate;

  public ForwardingHydraulicsFunction(LateralWeirHydraulics  delegate ) {
    this.delegate = delegate;
  }

  @Override
  public double evaluate(double occurrence) {
    return delegate.computeFreeFlow(occurrence);
  }
}
