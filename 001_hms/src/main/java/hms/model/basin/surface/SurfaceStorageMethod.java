/*
 * Runs one time step of a surface storage bucket. Stored water first meets supply demand, then
 * inflow and a fraction of precipitation are added. A LossCalculation computes loss on that
 * storage, and storage above its capacity becomes excess. Results go to inherited fields and to
 * setExcess, not to the return value.
 */
package hms.model.basin.surface;

import hms.model.basin.BasinLink;
import hms.model.basin.greenampt.LossCalculation;

import java.time.LocalDateTime;

/**
 * Surface storage method where a percent of the precipitation is added
 * to the surface storage.
 */
public class SurfaceStorageMethod extends SurfaceMethodBase {

  /**
   * Multiplies precipitation directly, so a value of 0.5 adds half of it to storage.
   */
  private double storagePercent;

  /**
   * Constructor
   * @param link Underlies basin element
   */
  public SurfaceStorageMethod(final BasinLink link) {
    super(link);
  }


  /**
   * Copy constructor
   * @param copy   Copy from this
   * @param parent Reparent
   */
  public SurfaceStorageMethod(final SurfaceMethodBase copy, final BasinLink parent) {
    super(copy, parent);
  }


  public void setStoragePercent(final double value) {
    storagePercent = value;
  }


  /**
   * Route surface storage for one time step.
   *
   * @param currentDate    Current date for computation
   * @param precipitation  Amount of precipitation
   * @param inflow         Inflow into the surface storage computation
   * @param supplyDemand   Evaporation demand and water supply demand
   * @return Negative status on error, 0 on success
   */
  @Override
  public int routeStorage(LocalDateTime currentDate,
                          double precipitation,
                          double inflow,
                          double supplyDemand) {
    int status = 0;
    double surfaceStorage = 0.0;
    LossCalculation calculator = getLossCalculation();
    double alpha = calculator.getAlpha();

    // Initialize the return arguments to 0.0
    runoff = 0.0;
    storageSupply = 0.0;

    // Storage available at the start of the time step
    double surfaceStor = getStorage();


    //  ----------------------------------------------------------------
    //  Evaporation and supply demands
    //  To meet supply demands first use storage; whatever storage cannot
    //  meet is left as remaining demand.
    if (!isDemandDeferred() || meetDemandFromStorage) {
      if (supplyDemand > 0.0) {
          // Example: storage 5 and demand 3 give supply 3 and storage 2, while demand 8 gives
          // supply 5, storage 0 and remaining demand 3.
          if (surfaceStor > supplyDemand) {
              storageSupply = supplyDemand;
              surfaceStor -= storageSupply;
              remainingDemand = 0.0;
          } else {
              storageSupply = surfaceStor;
              surfaceStor = 0.0;
              remainingDemand = supplyDemand - storageSupply;
          }
      } else {
          remainingDemand = 0.0;
      }
    } else {
      remainingDemand = supplyDemand;
    }

    // Add the inflow and the stored percentage of the precipitation
    surfaceStorage = surfaceStor + inflow + storagePercent * precipitation;

    // Compute loss rate using the computed storage
    status = calculator.computeLoss(currentDate,
                               precipitation,
                               surfaceStorage);

    // A negative status ends the step before any excess is stored.
    if (status < 0) {
      return status;
    }

    // Storage above the capacity is excess
    double excess = (surfaceStorage) - calculator.getCapacity();
    if (excess > 0.0) {
      runoff = excess;
    } else {
      excess = 0.0;
    }

    // Compute surface runoff
    if (alpha > 0.0) {
      // Skipped when alpha is not positive, which leaves runoff as set above.
      runoff = inflow * alpha + (1.0 - alpha) * runoff;
    }

    // Store excess
    setExcess(excess);

    return 0;
  }

}
