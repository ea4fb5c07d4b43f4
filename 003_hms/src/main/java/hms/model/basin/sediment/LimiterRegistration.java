/*
 * Registers itself with a DepositionLimiter when constructed; release unregisters it once and then
 * drops the reference, so any later release does nothing.
 */
package hms.model.basin.sediment;

public class LimiterRegistration
  { private DepositionLimiter limiter;

    public LimiterRegistration(DepositionLimiter limiter)
      { this.limiter = limiter;
        this.limiter.register(this);
      }
    public void release()
      { if (this.limiter != null)
            this.limiter.unregister(this);
        this.limiter = null;
      }
  }
