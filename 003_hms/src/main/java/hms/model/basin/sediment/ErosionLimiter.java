/*
 * Base for erosion limiters. create builds a limiter for a method, and copyOf builds one of the
 * same method through the subclass copy constructors. The owning SedimentReach is not passed to a
 * constructor but set afterwards through setOwner. getBasinParams reaches route data through that
 * owner, so setOwner has to come before any computation that uses it.
 */
package hms.model.basin.sediment;

import hms.util.PropertyEntry;
import hms.model.basin.kwave.RouteSedimentAdapter;

import java.io.PrintWriter;
import java.util.List;

public abstract class ErosionLimiter
  { private SedimentReach owner = null;
    /**
     * UNSPECIFIED has no case, so it throws IllegalArgumentException like any other unhandled
     * method.
     */
    static ErosionLimiter create(ErosionLimitMethod method)
      { ErosionLimiter limiter;
        switch (method)
          { case CHARACTERISTIC_LENGTH:
              { limiter = new CharacteristicLengthErosionLimiter();
                break;
              }
            case NONE:
              { limiter = new NoErosionLimiter();
                break;
              }
            default:
              { throw new IllegalArgumentException("Unknown erosion limiter method: " + method);
              }
          }
        return limiter;
      }
    /**
     * copyOf does not set the owner itself, so the caller has to set it on the copy as well.
     */
    static ErosionLimiter copyOf(ErosionLimiter limiter)
      { ErosionLimiter newLimiter;
        ErosionLimitMethod method = limiter.getMethod();
        switch (method)
          { case CHARACTERISTIC_LENGTH:
              { newLimiter = new CharacteristicLengthErosionLimiter((CharacteristicLengthErosionLimiter)limiter);
                break;
              }
            case NONE:
              { newLimiter = new NoErosionLimiter((NoErosionLimiter)limiter);
                break;
              }
            default:
              { throw new IllegalArgumentException("Unknown erosion limiter method: " + method);
              }
          }
        return newLimiter;
      }
    public abstract ErosionLimitMethod getMethod();
    public abstract int getCount();
    public abstract void setValue(int nodeCount);
    public abstract void applyRecords(List<PropertyEntry> records);
    public abstract double computeErosion(double sedCount, double tArg1, double tArg2);
    public void release() { /* No-op */ }
    public void writeSummary(PrintWriter summary)
      { summary.println("     Erosion Limit Method: " + this.getMethod()); }
    private SedimentReach getOwner()
      { return this.owner; }
    void setOwner(SedimentReach owner)
      { this.owner = owner; }
    /**
     * Throws NullPointerException when no owner has been set, since getOwner then returns null.
     */
    protected RouteSedimentAdapter getBasinParams()
      { return this.getOwner().getRouteAdapter(); }
  }
