/*
 * Base for the per-reach deposition limiters. The static factories map a DepositionLimitMethod to
 * a concrete limiter bound to a SedimentReach, and subclasses supply the count, record reading and
 * limit computation. Each limiter also tracks the LimiterRegistration objects made against it:
 * registrations add and remove themselves through register and unregister, and release drops them
 * all. All access to that list is synchronized on the list itself.
 */
package hms.model.basin.sediment;

import hms.util.PropertyEntry;
import hms.model.basin.Reach;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DepositionLimiter
  { private final SedimentReach owner;
    /**
     * Registrations made against this limiter; every read and change locks this list.
     */
    private final List<LimiterRegistration> limiters;
    DepositionLimiter(SedimentReach owner)
      { this.owner = owner;
        this.limiters = new ArrayList<>();
      }
    /**
     * Builds a limiter with default settings; a method without a case gets
     * IllegalArgumentException.
     */
    static DepositionLimiter create(DepositionLimitMethod method, SedimentReach owner)
      { DepositionLimiter limiter;
        switch (method)
          { case FALL_VELOCITY:
              { limiter = new FallVelocityLimiter(owner);
                break;
              }
            case NONE:
              { limiter = new NoDepositionLimiter(owner);
                break;
              }
            case PERCENT:
              { limiter = new GrainPercentDeposition(owner);
                break;
              }
            default:
              { throw new IllegalArgumentException("Unknown deposition limit method: " + method);
              }
          }
        return limiter;
      }
    /**
     * Only the PERCENT limiter is built from the source's settings; FALL_VELOCITY and NONE
     * limiters are built fresh for the new owner.
     */
    static DepositionLimiter copyOf(DepositionLimiter limiter, SedimentReach owner)
      { DepositionLimiter newLimiter;
        DepositionLimitMethod method = limiter.getMethod();
        switch (method)
          { case FALL_VELOCITY:
              { newLimiter = new FallVelocityLimiter(owner);
                break;
              }
            case NONE:
              { newLimiter = new NoDepositionLimiter(owner);
                break;
              }
            case PERCENT:
              { newLimiter = new GrainPercentDeposition((GrainPercentDeposition)limiter, owner);
                break;
              }
            default:
              { throw new IllegalArgumentException("Unknown deposition limit method: " + method);
              }
          }
        return newLimiter;
      }
    public abstract DepositionLimitMethod getMethod();
    abstract int getCount();
    abstract void setValue(int nodeCount);
    abstract void applyRecords(List<PropertyEntry> records);
    abstract double computeLimit(double sedCount, ChildElement subReachInx, double fourthParam);
    public void release()
      { if (this.limiters.isEmpty())
            return;
        synchronized(this.limiters)
          { // Iterate over a copy; each release unregisters itself from 'limiters'.
            Iterator<LimiterRegistration> iter = new ArrayList<>(this.limiters).iterator();
            while(iter.hasNext())
              { LimiterRegistration limiter = iter.next();
                // Each release calls unregister, which locks the same list; this thread already
                // holds that lock, so the nested call re-enters it without blocking.
                limiter.release();
              }
            // Clears any entries still left after each registration has removed itself.
            this.limiters.clear();
          }
      }
    void register(LimiterRegistration limReg)
      { synchronized(this.limiters)
          { this.limiters.add(limReg); }
      }
    void unregister(LimiterRegistration limReg)
      { synchronized(this.limiters)
          { this.limiters.remove(limReg); }
      }
    public void writeSummary(PrintWriter summary)
      { summary.println("     Deposition Limit Method: " + this.getMethod()); }
    protected SedimentReach getOwner()
      { return this.owner; }
    BasinElement getHydraulics()
      { return this.getOwner().getHydraulics(); }
    /**
     * The owner's reach is cast to Reach; a reach of another type throws ClassCastException.
     */
    Reach getReachData()
      { return (Reach) this.getOwner().getReach(); }
    /**
     * The copy is taken under the lock, so callers can iterate over it while registrations change.
     */
    List<LimiterRegistration> snapshot()
      { synchronized(this.limiters) { return new ArrayList<>(this.limiters); } }
  }
