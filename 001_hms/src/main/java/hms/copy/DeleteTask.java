/*
 * Deletes one named model object, chosen by its ObjectType, from whichever registry store holds
 * it, and reports the result as an Integer so the task can run as a Callable. A caller builds the
 * task with a kind and a name. When the kind is ZONE_CONFIGURATION or BREAK_POINT, it must call
 * setTarget first, then run execute or call. execute walks an if-else chain on the kind and passes
 * the name to a single delete call, adding a matching GageType, PairedDataType or GridType where
 * the store needs one. Any Throwable goes to ErrorProcessor and becomes -1; success or an
 * unmatched kind gives 0, and the target is cleared on every exit.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.ObjectType;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.GageType;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;

import java.util.concurrent.Callable;

/**
 * Each instance carries one deletion. kind and name are fixed when the task is built, and target
 * is the only state that changes: setTarget sets it and execute clears it.
 */
public class DeleteTask
implements Callable
{
    /**
     * Selects the branch in execute. It is compared with equals, so a null kind throws inside the
     * try and ends as a notified error that returns -1.
     */
    private ObjectType kind;
    /**
     * Passed unchanged to the delete call of the chosen store; no branch here checks it for null
     * or emptiness.
     */
    private String name;
    /**
     * Extra object needed only by the two kinds that act on a basin: a BasinModel for
     * ZONE_CONFIGURATION and a Basin for BREAK_POINT. Every other branch ignores it.
     */
    private Object target = null;
    
    public DeleteTask(final ObjectType kind, final String name) {
        this.kind = kind;
        this.name = name;
    }
    
    /**
     * Must be called before each execute that needs a target, because execute resets the field to
     * null in its finally block. Running the same zone-configuration task twice without setting it
     * again reaches acquire on null and returns -1 through the outer catch.
     */
    public void setTarget(final Object target) {
        this.target = target;
    }
    
    /**
     * Returns 0 when a branch ran without throwing, and also when no branch matches the kind, so 0
     * alone does not prove that anything was deleted. It returns -1 when a Throwable was caught
     * and passed to ErrorProcessor, or when the zone-configuration target had the wrong type.
     */
    public Integer execute() throws Exception {
        try {
            // TERRAIN goes through the data-access object, while BASIN, MET and CONTROL go through
            // the project; each takes only the name.
            if (this.kind.equals(ObjectType.TERRAIN)) {
                ModelRegistry.getDataAccess().deleteTerrain(this.name);
            }
            else if (this.kind.equals(ObjectType.BASIN)) {
                ModelRegistry.getProject().deleteBasin(this.name);
            }
            else if (this.kind.equals(ObjectType.ZONE_CONFIGURATION)) {
                // A target of the wrong type becomes -1 here without calling ErrorProcessor. In
                // the BREAK_POINT branch, the same ClassCastException reaches the outer catch and
                // is notified instead. A null target passes this cast and fails later at acquire.
                BasinModel basinModel;
                try {
                    basinModel = (BasinModel)this.target;
                }
                catch (ClassCastException ex) {
                    return new Integer(-1);
                }
                // acquire sits outside the inner try, so if it throws, no release is attempted.
                // Once it succeeds, the finally below always releases, whether the removal
                // succeeds, hits the ignored NullPointerException, or throws anything else on its
                // way to the outer catch.
                final Basin bm = basinModel.acquire();
                try {
                    // The zone configuration is looked up by name, and the result is passed
                    // straight to removeZoneConfiguration together with true.
                    bm.removeZoneConfiguration(bm.getZoneConfiguration(this.name), true);
                }
                catch (NullPointerException ex2) {
                    // a missing zone configuration is ignored
                }
                finally {
                    basinModel.release();
                }
            }
            else if (this.kind.equals(ObjectType.BREAK_POINT)) {
                // The cast has no local catch. A non-Basin target therefore ends in the outer
                // catch as a notified error with -1, and a null target fails the same way at
                // getBreakPoints.
                final Basin basin = (Basin)this.target;
                basin.getBreakPoints().deleteBreakPoint(this.name);
            }
            else if (this.kind.equals(ObjectType.MET)) {
                ModelRegistry.getProject().deleteMet(this.name);
            }
            else if (this.kind.equals(ObjectType.CONTROL)) {
                ModelRegistry.getProject().deleteControl(this.name);
            }
            else if (this.kind.equals(ObjectType.TS_PRECIP_GAGE)) {
                ModelRegistry.getSeriesStore().deleteGage(this.name, GageType.PRECIP_GAGE);
            }
            else if (this.kind.equals(ObjectType.TS_DISCHARGE_GAGE)) {
                ModelRegistry.getSeriesStore().deleteGage(this.name, GageType.FLOW_GAGE);
            }
            else if (this.kind.equals(ObjectType.TS_STAGE_GAGE)) {
                ModelRegistry.getSeriesStore().deleteGage(this.name, GageType.STAGE_GAGE);
            }
            else if (this.kind.equals(ObjectType.TS_CROP_GAGE)) {
                ModelRegistry.getSeriesStore().deleteGage(this.name, GageType.CROP_COEFFICIENT);
            }
            else if (this.kind.equals(ObjectType.TS_SOLAR_GAGE)) {
                ModelRegistry.getSeriesStore().deleteGage(this.name, GageType.RADIATION);
            }
            else if (this.kind.equals(ObjectType.TS_TEMPERATURE_GAGE)) {
                ModelRegistry.getSeriesStore().deleteGage(this.name, GageType.TEMPERATURE_GAGE);
            }
            else if (this.kind.equals(ObjectType.TS_SWE_GAGE)) {
                ModelRegistry.getSeriesStore().deleteGage(this.name, GageType.SWE_GAGE);
            }
            else if (this.kind.equals(ObjectType.TS_WINDSPEED_GAGE)) {
                ModelRegistry.getSeriesStore().deleteGage(this.name, GageType.WINDSPEED);
            }
            else if (this.kind.equals(ObjectType.TS_SEDIMENT_GAGE)) {
                ModelRegistry.getSeriesStore().deleteGage(this.name, GageType.SEDIMENT_LOAD);
            }
            else if (this.kind.equals(ObjectType.TS_CONCENTRATION_GAGE)) {
                ModelRegistry.getSeriesStore().deleteGage(this.name, GageType.CONCENTRATION);
            }
            else if (this.kind.equals(ObjectType.TS_AIR_PRESSURE_GAGE)) {
                ModelRegistry.getSeriesStore().deleteGage(this.name, GageType.AIR_PRESSURE);
            }
            else if (this.kind.equals(ObjectType.TS_HUMIDITY_GAGE)) {
                ModelRegistry.getSeriesStore().deleteGage(this.name, GageType.HUMIDITY);
            }
            else if (this.kind.equals(ObjectType.TS_ALTITUDE_GAGE)) {
                ModelRegistry.getSeriesStore().deleteGage(this.name, GageType.ALTITUDE);
            }
            else if (this.kind.equals(ObjectType.TS_PERCENT_GAGE)) {
                ModelRegistry.getSeriesStore().deleteGage(this.name, GageType.PERCENT);
            }
            else if (this.kind.equals(ObjectType.TS_ET_GAGE)) {
                // TS_ET_GAGE and TS_SUNSHINE_GAGE follow the same pattern, pairing with ET_GAGE
                // and SUNSHINE_HOURS respectively.
                ModelRegistry.getSeriesStore().deleteGage(this.name, GageType.ET_GAGE);
            }
            else if (this.kind.equals(ObjectType.TS_SUNSHINE_GAGE)) {
                ModelRegistry.getSeriesStore().deleteGage(this.name, GageType.SUNSHINE_HOURS);
            }
            else if (this.kind.equals(ObjectType.SD_FUNCTION)) {
                // Paired-data kinds delete through the point store with a PairedDataType. Several
                // pairs differ in name, such as ED_FUNCTION with STAGE_FLOW_TABLE, SG_CURVES with
                // PERCENT_TABLE and PARAMETER_VALUE_SAMPLE with PARAMETER_VALUE. Each mapping has
                // to be kept in step by hand when either enum changes.
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.STORAGE_OUTFLOW_TABLE);
            }
            else if (this.kind.equals(ObjectType.ES_FUNCTION)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.ELEVATION_STORAGE_TABLE);
            }
            else if (this.kind.equals(ObjectType.EA_FUNCTION)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.ELEVATION_AREA_TABLE);
            }
            else if (this.kind.equals(ObjectType.ED_FUNCTION)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.STAGE_FLOW_TABLE);
            }
            else if (this.kind.equals(ObjectType.UH_CURVES)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.UHG_TABLE);
            }
            else if (this.kind.equals(ObjectType.SG_CURVES)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.PERCENT_TABLE);
            }
            else if (this.kind.equals(ObjectType.CROSS_SECTIONS)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.DISTANCE_ELEVATION_TABLE);
            }
            else if (this.kind.equals(ObjectType.INFLOW_LAG_FUNCTION)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.INFLOW_LAG_TABLE);
            }
            else if (this.kind.equals(ObjectType.OUTFLOW_K_FUNCTION)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.OUTFLOW_K_TABLE);
            }
            else if (this.kind.equals(ObjectType.ID_FUNCTION)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.INFLOW_DIVERSION_TABLE);
            }
            else if (this.kind.equals(ObjectType.EW_FUNCTION)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.ELEVATION_WIDTH_TABLE);
            }
            else if (this.kind.equals(ObjectType.EWP_FUNCTION)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.ELEVATION_PERIMETER_TABLE);
            }
            else if (this.kind.equals(ObjectType.AR_FUNCTION)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.AREA_REDUCTION_FACTOR);
            }
            else if (this.kind.equals(ObjectType.DP_FUNCTION)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.DIAMETER_PERCENT_TABLE);
            }
            else if (this.kind.equals(ObjectType.DURP_FUNCTION)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.DURATION_PRECIP);
            }
            else if (this.kind.equals(ObjectType.ATI_MELTRATE)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.ATI_MELTRATE);
            }
            else if (this.kind.equals(ObjectType.ATI_COLDRATE)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.ATI_COLDRATE);
            }
            else if (this.kind.equals(ObjectType.PERCENT_PATTERN)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.PERCENT_PATTERN);
            }
            else if (this.kind.equals(ObjectType.PARAMETER_VALUE_PATTERN)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.PARAMETER_VALUE_PATTERN);
            }
            else if (this.kind.equals(ObjectType.STORAGE_PATTERN)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.STORAGE_PATTERN);
            }
            else if (this.kind.equals(ObjectType.ELEVATION_PATTERN)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.ELEVATION_PATTERN);
            }
            else if (this.kind.equals(ObjectType.DAILY_ELEVATION_PATTERN)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.DAILY_ELEVATION_PATTERN);
            }
            else if (this.kind.equals(ObjectType.PROBABILITY_DISTRIBUTION)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.PROBABILITY_DISTRIBUTION);
            }
            else if (this.kind.equals(ObjectType.PARAMETER_VALUE_SAMPLE)) {
                ModelRegistry.getPointStore().deleteTable(this.name, PairedDataType.PARAMETER_VALUE);
            }
            else if (this.kind.equals(ObjectType.PRECIP_GRIDSETS)) {
                // Grid kinds delete through the record store with a GridType. Here too the names
                // can differ, for instance STORE_GRIDS with STORAGE_COEFFICIENT and COLDATI_GRIDS
                // with COLD_CONTENT_ATI.
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.PRECIPITATION);
            }
            else if (this.kind.equals(ObjectType.TEMP_GRIDSETS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.TEMPERATURE);
            }
            else if (this.kind.equals(ObjectType.RADIATION_GRIDSETS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.RADIATION);
            }
            else if (this.kind.equals(ObjectType.CROP_GRIDSETS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.CROP_COEFFICIENT);
            }
            else if (this.kind.equals(ObjectType.SC_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.STORAGE_CAPACITY);
            }
            else if (this.kind.equals(ObjectType.PR_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.PERCOLATION_RATE);
            }
            else if (this.kind.equals(ObjectType.STORE_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.STORAGE_COEFFICIENT);
            }
            else if (this.kind.equals(ObjectType.MOISTURE_DEFICIT_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.MOISTURE_DEFICIT);
            }
            else if (this.kind.equals(ObjectType.IMP_AREA_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.IMPERVIOUS_AREA);
            }
            else if (this.kind.equals(ObjectType.SCSCURVE_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.SCS_CURVE_NUMBER);
            }
            else if (this.kind.equals(ObjectType.ELEV_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.ELEVATION);
            }
            else if (this.kind.equals(ObjectType.ASPECT_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.ASPECT);
            }
            else if (this.kind.equals(ObjectType.COLDCONTENT_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.COLD_CONTENT);
            }
            else if (this.kind.equals(ObjectType.COLDATI_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.COLD_CONTENT_ATI);
            }
            else if (this.kind.equals(ObjectType.MELTATI_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.MELT_RATE_ATI);
            }
            else if (this.kind.equals(ObjectType.LWE_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.LIQUID_WATER_CONTENT);
            }
            else if (this.kind.equals(ObjectType.SWE_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.SNOW_WATER_EQUIVALENT);
            }
            else if (this.kind.equals(ObjectType.WATER_CONTENT_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.WATER_CONTENT);
            }
            else if (this.kind.equals(ObjectType.WATER_POTENTIAL_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.WATER_POTENTIAL);
            }
            else if (this.kind.equals(ObjectType.AIR_PRESSURE_GRIDSETS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.AIR_PRESSURE);
            }
            else if (this.kind.equals(ObjectType.HUMIDITY_GRIDSETS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.HUMIDITY);
            }
            else if (this.kind.equals(ObjectType.WINDSPEED_GRIDSETS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.WIND_SPEED);
            }
            else if (this.kind.equals(ObjectType.ENERGY_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.ENERGY);
            }
            else if (this.kind.equals(ObjectType.ALBEDO_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.ALBEDO);
            }
            else if (this.kind.equals(ObjectType.SNOW_DEPTH_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.SNOW_DEPTH);
            }
            else if (this.kind.equals(ObjectType.FLOW_LENGTH_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.FLOW_LENGTH);
            }
            else if (this.kind.equals(ObjectType.SLOPE_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.SLOPE);
            }
            else if (this.kind.equals(ObjectType.PRECIPITATION_FREQUENCY_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.PRECIPITATION_FREQUENCY);
            }
            else if (this.kind.equals(ObjectType.PRECIPITATION_NORMAL_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.PRECIPITATION_NORMAL);
            }
            else if (this.kind.equals(ObjectType.PRECIPITATION_STORM_DURATION_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.PRECIPITATION_STORM_DURATION);
            }
            else if (this.kind.equals(ObjectType.PRECIPITATION_STORM_TIME_TO_PEAK_GRIDS)) {
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.PRECIPITATION_STORM_TIME_TO_PEAK);
            }
            else if (this.kind.equals(ObjectType.ROUGHNESS_GRIDS)) {
                // This is the last branch and no else follows. An ObjectType that appears nowhere
                // in the chain, for example a newly added constant, falls through and does
                // nothing.
                ModelRegistry.getRecordStore().deleteGrid(this.name, GridType.ROUGHNESS);
            }
            // Reached after any branch, or after none, before the finally clears the target.
            return new Integer(0);
        }
        catch (Throwable th) {
            // The error is reported through ErrorProcessor and not rethrown, so whoever runs call
            // never sees an exception from the deletion itself and must check for -1.
            ErrorProcessor.notifyError(th);
            return new Integer(-1);
        }
        finally {
            // Runs on every path, including the early -1 return from the zone-configuration cast.
            // A target is therefore never held past one execute.
            this.target = null;
        }
    }
    
    @Override
    public Object call() throws Exception {
        // Lets the task be handed to anything that runs a Callable, such as an ExecutorService;
        // the resulting value is the same Integer code that execute returns.
        return this.execute();
    }
}
