/*
 * Deposition limiter for the NONE method: it has no settings, ignores records and always returns
 * 1e20 as the limit, whatever its arguments, so the limit is effectively unbounded.
 */
package hms.model.basin.sediment;

import hms.util.PropertyEntry;

import java.util.List;

public class NoDepositionLimiter extends DepositionLimiter
  { NoDepositionLimiter(SedimentReach owner)
      { super(owner); }
    @Override
    public DepositionLimitMethod getMethod()
      { return DepositionLimitMethod.NONE; }
    @Override
    int getCount()
      { return 0; }
    @Override
    void setValue(int nodeCount)
      { /* no-op */ }
    @Override
    void applyRecords(List<PropertyEntry> records)
      { /* no-op */ }
    @Override
    double computeLimit(double sedCount, ChildElement subReachInx, double fourthParam)
      { return 1.e20; }
  }
