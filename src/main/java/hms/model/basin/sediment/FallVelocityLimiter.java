package hms.model.basin.sediment;

import hms.util.PropertyEntry;

import java.util.List;

/**
 * Deposition limit method "Effective Depth": in a step only the sediment within the depth that a
 * grade's particles fall through during the step can settle, so the deposition is limited to
 * that share of the water column (all of it once the fall distance reaches the flow depth).
 * The method has no parameters.
 */
public class FallVelocityLimiter extends DepositionLimiter
  { FallVelocityLimiter(SedimentReach owner)
      { super(owner); }
    @Override
    public DepositionLimitMethod getMethod()
      { return DepositionLimitMethod.FALL_VELOCITY; }
    @Override
    int getCount()
      { return 0; }
    @Override
    void setValue(int nodeCount)
      { /* no-op */ }
    @Override
    void applyRecords(List<PropertyEntry> records)
      { /* no-op */ }
    /**
     * The share of the load that can settle over the elapsed seconds: the fall distance of the
     * grade over the flow depth, at most 1. With no flow depth all of it can settle.
     */
    @Override
    double computeLimit(double sedimentLoad, ChildElement grade, double elapsedTime)
      { double depth = getOwner().getRouteAdapter().getDepth();
        if (depth <= 0.)
            return sedimentLoad;
        double fallDistance = getOwner().getFallVelocity(grade) * elapsedTime;
        return Math.min(fallDistance / depth, 1.) * sedimentLoad;
      }
  }
