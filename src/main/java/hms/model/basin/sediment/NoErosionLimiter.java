package hms.model.basin.sediment;

import hms.util.PropertyEntry;

import java.util.List;

/**
 * Erosion limit method NONE: the erosion capacity is not limited, and the method has no
 * parameters to read or check.
 */
public class NoErosionLimiter extends ErosionLimiter
  { public NoErosionLimiter()
      { }
    /**
     * This class holds no state, so the copy takes nothing from the source.
     */
    public NoErosionLimiter(NoErosionLimiter limiter)
      { }
    @Override
    public ErosionLimitMethod getMethod()
      { return ErosionLimitMethod.NONE; }
    @Override
    public int getCount()
      { return 0; }
    @Override
    public void setValue(int nodeCount)
      { /* no-op */ }
    @Override
    public void applyRecords(List<PropertyEntry> records)
      { /* no-op */ }
    /**
     * The capacity passes unchanged.
     */
    @Override
    public double computeErosion(double initialCapacity, double sedCount, double fourthParam)
      { return initialCapacity; }
  }
