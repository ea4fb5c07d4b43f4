/*
 * Creates one new project item from an object-type tag, a name and a description, wrapped as a
 * Callable. execute runs a single if/else chain on the tag and sends the request to one of five
 * places. BASIN, MET and CONTROL go to the project object. Gage tags go to the series store, table
 * and pattern tags to the point store, and grid tags to the record store. TERRAIN goes to the data
 * access layer. The task holds no references to these stores and looks each one up through
 * ModelRegistry when it runs, then reports the outcome only as an Integer and through
 * ErrorProcessor.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.ObjectType;
import hms.model.data.GageType;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.terrain.TerrainData;

import java.util.concurrent.Callable;

public class DataCreateTask implements Callable {
    /**
     * Selects the branch in execute by equals comparison, so a null tag throws at the first test
     * inside the try and ends as a -1 result instead of escaping.
     */
    private ObjectType type;
    /**
     * Passed unchanged to whichever create method is chosen; only the terrain branch checks for
     * null before using the description.
     */
    private String name;
    private String description;

    /**
     * Stores the three values without checking them, so bad input surfaces only when execute calls
     * the store.
     */
    public DataCreateTask(ObjectType type, String name, String description) {
        this.type = type;
        this.name = name;
        this.description = description;
    }

    /**
     * Returns 0 once the matching create call returns normally and -1 after any Throwable. A tag
     * that matches no branch creates nothing yet still returns 0. Example: with type null,
     * type.equals throws NullPointerException on the first test, the catch reports it, and the
     * result is -1.
     */
    public Integer execute() throws Exception {
        try {
            // The chain is tested top to bottom and stops at the first match; each tag appears
            // once, so reordering branches does not change which store is called. All three
            // project-level creates get the same false third argument.
            if (type.equals(ObjectType.BASIN)) {
                ModelRegistry.getProject().createNewBasin(name, description, false);
            } else if (type.equals(ObjectType.MET)) {
                ModelRegistry.getProject().createNewMet(name, description, false);
            } else if (type.equals(ObjectType.CONTROL)) {
                ModelRegistry.getProject().createNewControl(name, description, false);
            } else if (type.equals(ObjectType.TS_PRECIP_GAGE)) {
                // Each gage tag maps one-to-one onto a GageType through the same createTimeSeries
                // call. The tag and gage names do not always line up: TS_DISCHARGE_GAGE creates
                // FLOW_GAGE, TS_SOLAR_GAGE creates RADIATION and TS_CROP_GAGE creates
                // CROP_COEFFICIENT. Read each pairing here rather than inferring it from names. A
                // new gage kind needs its own branch, because there is no lookup table.
                ModelRegistry.getSeriesStore().createTimeSeries(name, description, GageType.PRECIP_GAGE);
            } else if (type.equals(ObjectType.TS_DISCHARGE_GAGE)) {
                ModelRegistry.getSeriesStore().createTimeSeries(name, description, GageType.FLOW_GAGE);
            } else if (type.equals(ObjectType.TS_STAGE_GAGE)) {
                ModelRegistry.getSeriesStore().createTimeSeries(name, description, GageType.STAGE_GAGE);
            } else if (type.equals(ObjectType.TS_CROP_GAGE)) {
                ModelRegistry.getSeriesStore().createTimeSeries(name, description, GageType.CROP_COEFFICIENT);
            } else if (type.equals(ObjectType.TS_SOLAR_GAGE)) {
                ModelRegistry.getSeriesStore().createTimeSeries(name, description, GageType.RADIATION);
            } else if (type.equals(ObjectType.TS_TEMPERATURE_GAGE)) {
                ModelRegistry.getSeriesStore().createTimeSeries(name, description, GageType.TEMPERATURE_GAGE);
            } else if (type.equals(ObjectType.TS_SWE_GAGE)) {
                ModelRegistry.getSeriesStore().createTimeSeries(name, description, GageType.SWE_GAGE);
            } else if (type.equals(ObjectType.TS_WINDSPEED_GAGE)) {
                ModelRegistry.getSeriesStore().createTimeSeries(name, description, GageType.WINDSPEED);
            } else if (type.equals(ObjectType.TS_SEDIMENT_GAGE)) {
                ModelRegistry.getSeriesStore().createTimeSeries(name, description, GageType.SEDIMENT_LOAD);
            } else if (type.equals(ObjectType.TS_CONCENTRATION_GAGE)) {
                ModelRegistry.getSeriesStore().createTimeSeries(name, description, GageType.CONCENTRATION);
            } else if (type.equals(ObjectType.TS_AIR_PRESSURE_GAGE)) {
                ModelRegistry.getSeriesStore().createTimeSeries(name, description, GageType.AIR_PRESSURE);
            } else if (type.equals(ObjectType.TS_HUMIDITY_GAGE)) {
                ModelRegistry.getSeriesStore().createTimeSeries(name, description, GageType.HUMIDITY);
            } else if (type.equals(ObjectType.TS_ALTITUDE_GAGE)) {
                ModelRegistry.getSeriesStore().createTimeSeries(name, description, GageType.ALTITUDE);
            } else if (type.equals(ObjectType.TS_PERCENT_GAGE)) {
                ModelRegistry.getSeriesStore().createTimeSeries(name, description, GageType.PERCENT);
            } else if (type.equals(ObjectType.TS_ET_GAGE)) {
                ModelRegistry.getSeriesStore().createTimeSeries(name, description, GageType.ET_GAGE);
            } else if (type.equals(ObjectType.TS_SUNSHINE_GAGE)) {
                ModelRegistry.getSeriesStore().createTimeSeries(name, description, GageType.SUNSHINE_HOURS);
            }
            else if (type.equals(ObjectType.SD_FUNCTION)) {
                // Paired-data tags go to the point store with a PairedDataType. Here too the names
                // differ: SD_FUNCTION yields STORAGE_OUTFLOW_TABLE and ED_FUNCTION yields
                // STAGE_FLOW_TABLE, while the ATI and pattern tags reuse identical type names.
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.STORAGE_OUTFLOW_TABLE);
            } else if (type.equals(ObjectType.ES_FUNCTION)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.ELEVATION_STORAGE_TABLE);
            } else if (type.equals(ObjectType.EA_FUNCTION)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.ELEVATION_AREA_TABLE);
            } else if (type.equals(ObjectType.ED_FUNCTION)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.STAGE_FLOW_TABLE);
            } else if (type.equals(ObjectType.UH_CURVES)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.UHG_TABLE);
            } else if (type.equals(ObjectType.SG_CURVES)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.PERCENT_TABLE);
            } else if (type.equals(ObjectType.CROSS_SECTIONS)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.DISTANCE_ELEVATION_TABLE);
            } else if (type.equals(ObjectType.INFLOW_LAG_FUNCTION)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.INFLOW_LAG_TABLE);
            } else if (type.equals(ObjectType.OUTFLOW_K_FUNCTION)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.OUTFLOW_K_TABLE);
            } else if (type.equals(ObjectType.ID_FUNCTION)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.INFLOW_DIVERSION_TABLE);
            } else if (type.equals(ObjectType.EW_FUNCTION)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.ELEVATION_WIDTH_TABLE);
            } else if (type.equals(ObjectType.EWP_FUNCTION)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.ELEVATION_PERIMETER_TABLE);
            } else if (type.equals(ObjectType.DP_FUNCTION)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.DIAMETER_PERCENT_TABLE);
            } else if (type.equals(ObjectType.DURP_FUNCTION)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.DURATION_PRECIP);
            } else if (type.equals(ObjectType.ATI_MELTRATE)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.ATI_MELTRATE);
            } else if (type.equals(ObjectType.ATI_COLDRATE)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.ATI_COLDRATE);
            } else if (type.equals(ObjectType.PERCENT_PATTERN)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.PERCENT_PATTERN);
            } else if (type.equals(ObjectType.PARAMETER_VALUE_PATTERN)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.PARAMETER_VALUE_PATTERN);
            } else if (type.equals(ObjectType.STORAGE_PATTERN)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.STORAGE_PATTERN);
            } else if (type.equals(ObjectType.ELEVATION_PATTERN)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.ELEVATION_PATTERN);
            } else if (type.equals(ObjectType.AR_FUNCTION)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.AREA_REDUCTION_FACTOR);
            } else if (type.equals(ObjectType.DAILY_ELEVATION_PATTERN)) {
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.DAILY_ELEVATION_PATTERN);
            }
            else if(type.equals(ObjectType.PROBABILITY_DISTRIBUTION)) {
                // Follows the same point-store path as the tables above, with the PairedDataType
                // of the same name.
                ModelRegistry.getPointStore().createPairedData(name, description, PairedDataType.PROBABILITY_DISTRIBUTION);
            }
            else if (type.equals(ObjectType.PRECIP_GRIDSETS)) {
                // Grid tags go to the record store with a GridType. For example, SC_GRIDS creates
                // STORAGE_CAPACITY, IMP_AREA_GRIDS creates IMPERVIOUS_AREA and TEMP_GRIDSETS
                // creates TEMPERATURE, so the pairings again have to be read one branch at a time.
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.PRECIPITATION);
            } else if (type.equals(ObjectType.TEMP_GRIDSETS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.TEMPERATURE);
            } else if (type.equals(ObjectType.RADIATION_GRIDSETS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.RADIATION);
            } else if (type.equals(ObjectType.CROP_GRIDSETS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.CROP_COEFFICIENT);
            } else if (type.equals(ObjectType.SC_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.STORAGE_CAPACITY);
            } else if (type.equals(ObjectType.PR_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.PERCOLATION_RATE);
            } else if (type.equals(ObjectType.STORE_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.STORAGE_COEFFICIENT);
            } else if (type.equals(ObjectType.MOISTURE_DEFICIT_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.MOISTURE_DEFICIT);
            } else if (type.equals(ObjectType.IMP_AREA_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.IMPERVIOUS_AREA);
            } else if (type.equals(ObjectType.SCSCURVE_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.SCS_CURVE_NUMBER);
            } else if (type.equals(ObjectType.ELEV_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.ELEVATION);
            } else if (type.equals(ObjectType.ASPECT_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.ASPECT);
            } else if (type.equals(ObjectType.COLDCONTENT_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.COLD_CONTENT);
            } else if (type.equals(ObjectType.COLDATI_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.COLD_CONTENT_ATI);
            } else if (type.equals(ObjectType.MELTATI_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.MELT_RATE_ATI);
            } else if (type.equals(ObjectType.LWE_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.LIQUID_WATER_CONTENT);
            } else if (type.equals(ObjectType.SWE_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.SNOW_WATER_EQUIVALENT);
            } else if (type.equals(ObjectType.WATER_CONTENT_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.WATER_CONTENT);
            } else if (type.equals(ObjectType.WATER_POTENTIAL_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.WATER_POTENTIAL);
            } else if (type.equals(ObjectType.AIR_PRESSURE_GRIDSETS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.AIR_PRESSURE);
            } else if (type.equals(ObjectType.HUMIDITY_GRIDSETS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.HUMIDITY);
            } else if (type.equals(ObjectType.WINDSPEED_GRIDSETS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.WIND_SPEED);
            } else if (type.equals(ObjectType.ENERGY_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.ENERGY);
            } else if (type.equals(ObjectType.ALBEDO_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.ALBEDO);
            } else if (type.equals(ObjectType.SNOW_DEPTH_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.SNOW_DEPTH);
            } else if (type.equals(ObjectType.FLOW_LENGTH_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.FLOW_LENGTH);
            } else if (type.equals(ObjectType.SLOPE_GRIDS)) {
                ModelRegistry.getRecordStore().createGridData(name, description, GridType.SLOPE);
            }
            else if(type.equals(ObjectType.TERRAIN)) {
	        	// Terrain is the only kind created through the data access layer and the only one
	        	// whose create call takes just the name. Its description is applied afterward on
	        	// the returned object.
	        	TerrainData terrain = ModelRegistry.getDataAccess().createTerrain(name);
	        	// With a null description the setter is skipped, so the terrain keeps whatever
	        	// description createTerrain gave it; any non-null value replaces that.
	        	if (description != null) {
	        		terrain.setDescription(description);
	        	}
            }
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
            return new Integer(-1);
        }
        // Reached after a matched create call returns normally, or when no branch matched at all.
        return new Integer(0);
    }

    /**
     * Only delegates, so a Callable user gets the same Integer as execute, typed as Object, and
     * must cast it to read the 0 or -1.
     */
    @Override
    public Object call() throws Exception {
        return execute();
    }
}
