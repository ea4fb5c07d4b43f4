/*
 * Erosion limiter that keeps no settings and ignores records; computeErosion scales a capacity by
 * a depth-based factor capped at 1, reading depth through the owner's route adapter, so setOwner
 * must be called first.
 */
package hms.model.basin.sediment;

import hms.util.PropertyEntry;
import hms.model.basin.kwave.RouteSedimentAdapter;

import java.util.List;

public class CharacteristicLengthErosionLimiter extends ErosionLimiter
  { public CharacteristicLengthErosionLimiter()
      { }
    public CharacteristicLengthErosionLimiter(CharacteristicLengthErosionLimiter limiter)
      { }
    @Override
    public ErosionLimitMethod getMethod()
      { return ErosionLimitMethod.CHARACTERISTIC_LENGTH; }
    @Override
    public int getCount()
      { return 0; }
    @Override
    public void setValue(int nodeCount)
      { /* no-op */ }
    @Override
    public void applyRecords(List<PropertyEntry> records)
      { /* no-op */ }
    @Override
    public double computeErosion(double initialCapacity, double sedCount, double fourthParam)
      { double newParam;
        RouteSedimentAdapter basinParams = this.getBasinParams();
        double erosionConst = 1.368;
        // The factor is min(1.368 - exp(-1000 * depth / (30 * sedCount)), 1); depth 0 gives 1.368
        // - 1 = 0.368, and deeper flow shrinks the exponential until the cap of 1 applies.
        newParam = Math.min(erosionConst - Math.exp(-1000. * basinParams.getDepth() / (30. * sedCount)), 1.);
        return newParam * initialCapacity;
      }
  }
