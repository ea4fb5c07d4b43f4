/*
 * Copies one named project object to a new name and gives the copy a description, choosing what to
 * copy from an ObjectType. A caller builds a CopyTask with the type, the source name, the target
 * name and the description. For a zone configuration copy the caller also calls setProxy. The task
 * then runs through call() or execute(). execute saves the project, walks a single if/else chain
 * on the type and sends the copy to the matching owner: the Project for basins, meteorologic
 * models and controls, the containing Basin for zone configurations, the registry's series, point
 * and record stores for gage, paired and grid data, and the terrain store for terrains. Every
 * outcome becomes 0 or -1, and unexpected throwables are reported through ErrorProcessor.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.ObjectType;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.data.GageType;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.met.MetProxy;
import hms.terrain.TerrainStore;

import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * Implements the raw Callable type, so call() is typed to return Object even though every path
 * produces an Integer. A caller reading the Future's value has to cast it. Each run works on the
 * global project obtained from ModelRegistry, not on state held by the task.
 */
public class CopyTask implements Callable {
    /**
     * Selects the branch in execute. It is compared with equals, so a null type throws at the
     * first comparison and ends as -1 through the catch-all handler, after the project has already
     * been saved.
     */
    private ObjectType type;
    /**
     * Name of the object to copy. For ZONE_CONFIGURATION it names a configuration inside the basin
     * held in proxy. For every other type it names a top-level item looked up under that type.
     */
    private String sourceName;
    /**
     * Name given to the copy, and also the name used afterwards to find the copy again so its
     * description can be set.
     */
    private String targetName;
    /**
     * Text applied to the copy after it exists. The zone configuration branch passes it straight
     * into the copy call instead, and the last five grid branches copy without using it.
     */
    private String description;
    /**
     * Only read by the ZONE_CONFIGURATION branch, where it has to be the BasinModel that owns the
     * configuration. It stays null unless setProxy is called, and every other branch ignores it.
     */
    private Object proxy = null;

    /**
     * Stores the four values as given, with no checks. Nothing happens to the project until
     * execute runs, so a task can be built early and run later, for instance by an executor.
     */
    public CopyTask(ObjectType type, String sourceName,
                    String targetName, String description) {
        this.type = type;
        this.sourceName = sourceName;
        this.targetName = targetName;
        this.description = description;
    }

    /**
     * Must be called before execute for a zone configuration copy. The value is kept as a plain
     * Object and only cast when that branch runs, so a wrong class is caught at run time, not
     * here.
     */
    public void setProxy(Object proxy) {
        this.proxy = proxy;
    }

    /**
     * Returns 0 when the chosen branch finishes, when no branch matches the type or when a basin
     * model, met model, control or terrain of the target name exists (nothing is copied). Returns -1
     * when the zone proxy is not a BasinModel or when the catch-all handler catches something
     * thrown inside the try. Example: type TS_DISCHARGE_GAGE, source "A", target "B", description
     * "d" saves the project and falls through the chain to the discharge branch. It copies A to B
     * in the series store as a FLOW_GAGE, finds B, sets "d" on it and returns 0. Although execute
     * is declared to throw Exception, the catch-all keeps exceptions from escaping it.
     */
    public Integer execute() throws Exception {
        try {
            // The project is fetched on every run rather than stored in a field, so the task acts
            // on whatever project the registry holds when it executes.
            Project project = ModelRegistry.getProject();
            // Runs before the type is examined, so it happens for every type. That includes an
            // unmatched type, which then returns 0 with nothing copied, and a zone copy that later
            // fails its cast.
            project.saveAll();
            // The chain is tested top to bottom with equals, and at most one branch runs. A type
            // that matches none falls through to the success return.
            if (this.type.equals(ObjectType.BASIN)) {
                // A basin model that has the target name already is no copy: nothing is copied
                // and it keeps its description.
                if (project.getBasinProxy(targetName) != null) {
                    return new Integer(0);
                }
                // The copy is made from the source's basin proxy, with false as the third
                // argument, as in the meteorologic branch. The copy is then looked up again by
                // targetName, so a lookup that returns nothing would fail at acquire and end as
                // -1.
                project.copyBasin(project.getBasinProxy(sourceName), targetName, false);
                BasinModel model = project.getBasinProxy(targetName);
                // acquire gives access to the Basin behind the proxy, and each acquire in this
                // method is paired with a release on the same proxy.
                Basin basin = model.acquire();
                try {
                    basin.setDescription(description);
                } finally {
                    // The release is in finally so the acquired basin is handed back even if
                    // setDescription throws. The throwable still reaches the outer handler and
                    // yields -1.
                    model.release();
                }
            } else if (this.type.equals(ObjectType.ZONE_CONFIGURATION)) {
                BasinModel model;
                try {
                    // The cast turns a proxy of the wrong class into an immediate -1 without a
                    // report through ErrorProcessor. A null proxy passes the cast and fails at
                    // acquire, which the outer handler reports and turns into -1.
                    model = (BasinModel) proxy;
                } catch (java.lang.ClassCastException ex) {
                    return new Integer(-1);
                }
                // Unlike the other branches, this copy stays inside one basin. The source and
                // target names refer to zone configurations of that basin, and
                // copyZoneConfiguration receives the description directly instead of it being set
                // afterwards.
                Basin basin = model.acquire();
                try {
                    basin.copyZoneConfiguration(sourceName, targetName, description);
                } finally {
                    // Same acquire/release pairing as the basin branch, so the release still
                    // happens when the copy throws.
                    model.release();
                }
            } else if (this.type.equals(ObjectType.MET)) {
                // As for a basin model, a met model of the target name keeps its description.
                if (project.getMetProxy(targetName) != null) {
                    return new Integer(0);
                }
                // Mirrors the basin branch: the project copies from the source's meteorologic
                // proxy, and the new proxy is then found by targetName to set the description.
                project.copyMet(project.getMetProxy(sourceName), targetName, false);
                // acquire returns the object whose description is changed, and release follows
                // straight after on the same proxy.
                MetProxy metProxy = project.getMetProxy(targetName);
                metProxy.acquire().setDescription(description);
                metProxy.release();
            } else if (this.type.equals(ObjectType.CONTROL)) {
                // A control of the target name is no copy, and the source stays as it was.
                if (project.findControl(targetName) != null) {
                    return new Integer(0);
                }
                // Order matters here. copyControl receives no source name, so the source has to be
                // opened first for the copy to start from it.
                project.openControl(sourceName);
                project.copyControl(targetName);
                // The description goes to the object project.control() returns after the copy.
                // saveControl then writes that control, so the new description is stored with it.
                project.control().setDescription(description);
                project.saveControl();
            } else if (this.type.equals(ObjectType.TS_PRECIP_GAGE)) {
                // All gage branches share one pattern. The series store copies the entry within a
                // single GageType, and ModelRegistry.findSeries then finds the copy using the same
                // target name and GageType. Changing either side of one pairing changes which kind
                // of series is both copied and searched.
                ModelRegistry.getSeriesStore().copy(sourceName, targetName, GageType.PRECIP_GAGE);
                // Optional.ofNullable lets a null lookup pass silently. If findSeries finds
                // nothing, the description is skipped and the branch still returns 0.
                Optional.ofNullable(ModelRegistry.findSeries(targetName, GageType.PRECIP_GAGE))
                        .ifPresent(ts -> ts.setDescription(description));
            } else if (this.type.equals(ObjectType.TS_DISCHARGE_GAGE)) {
                // Several ObjectType names differ from their GageType: discharge maps to
                // FLOW_GAGE, crop to CROP_COEFFICIENT, solar to RADIATION, sediment to
                // SEDIMENT_LOAD and sunshine to SUNSHINE_HOURS. The mapping can only be read from
                // these lines.
                ModelRegistry.getSeriesStore().copy(sourceName, targetName, GageType.FLOW_GAGE);
                Optional.ofNullable(ModelRegistry.findSeries(targetName, GageType.FLOW_GAGE))
                        .ifPresent(ts -> ts.setDescription(description));
            } else if (this.type.equals(ObjectType.TS_STAGE_GAGE)) {
                ModelRegistry.getSeriesStore().copy(sourceName, targetName, GageType.STAGE_GAGE);
                Optional.ofNullable(ModelRegistry.findSeries(targetName, GageType.STAGE_GAGE))
                        .ifPresent(ts -> ts.setDescription(description));
            } else if (this.type.equals(ObjectType.TS_CROP_GAGE)) {
                ModelRegistry.getSeriesStore().copy(sourceName, targetName, GageType.CROP_COEFFICIENT);
                Optional.ofNullable(ModelRegistry.findSeries(targetName, GageType.CROP_COEFFICIENT))
                        .ifPresent(ts -> ts.setDescription(description));
            } else if (this.type.equals(ObjectType.TS_SOLAR_GAGE)) {
                ModelRegistry.getSeriesStore().copy(sourceName, targetName, GageType.RADIATION);
                Optional.ofNullable(ModelRegistry.findSeries(targetName, GageType.RADIATION))
                        .ifPresent(ts -> ts.setDescription(description));
            } else if (this.type.equals(ObjectType.TS_TEMPERATURE_GAGE)) {
                ModelRegistry.getSeriesStore().copy(sourceName, targetName, GageType.TEMPERATURE_GAGE);
                Optional.ofNullable(ModelRegistry.findSeries(targetName, GageType.TEMPERATURE_GAGE))
                        .ifPresent(ts -> ts.setDescription(description));
            } else if (this.type.equals(ObjectType.TS_SWE_GAGE)) {
                ModelRegistry.getSeriesStore().copy(sourceName, targetName, GageType.SWE_GAGE);
                Optional.ofNullable(ModelRegistry.findSeries(targetName, GageType.SWE_GAGE))
                        .ifPresent(ts -> ts.setDescription(description));
            } else if (this.type.equals(ObjectType.TS_WINDSPEED_GAGE)) {
                ModelRegistry.getSeriesStore().copy(sourceName, targetName, GageType.WINDSPEED);
                Optional.ofNullable(ModelRegistry.findSeries(targetName, GageType.WINDSPEED))
                        .ifPresent(ts -> ts.setDescription(description));
            } else if (this.type.equals(ObjectType.TS_SEDIMENT_GAGE)) {
                ModelRegistry.getSeriesStore().copy(sourceName, targetName, GageType.SEDIMENT_LOAD);
                Optional.ofNullable(ModelRegistry.findSeries(targetName, GageType.SEDIMENT_LOAD))
                        .ifPresent(ts -> ts.setDescription(description));
            } else if (this.type.equals(ObjectType.TS_CONCENTRATION_GAGE)) {
                ModelRegistry.getSeriesStore().copy(sourceName, targetName, GageType.CONCENTRATION);
                Optional.ofNullable(ModelRegistry.findSeries(targetName, GageType.CONCENTRATION))
                        .ifPresent(ts -> ts.setDescription(description));
            } else if (this.type.equals(ObjectType.TS_AIR_PRESSURE_GAGE)) {
                ModelRegistry.getSeriesStore().copy(sourceName, targetName, GageType.AIR_PRESSURE);
                Optional.ofNullable(ModelRegistry.findSeries(targetName, GageType.AIR_PRESSURE))
                        .ifPresent(ts -> ts.setDescription(description));
            } else if (this.type.equals(ObjectType.TS_HUMIDITY_GAGE)) {
                ModelRegistry.getSeriesStore().copy(sourceName, targetName, GageType.HUMIDITY);
                Optional.ofNullable(ModelRegistry.findSeries(targetName, GageType.HUMIDITY))
                        .ifPresent(ts -> ts.setDescription(description));
            } else if (this.type.equals(ObjectType.TS_ALTITUDE_GAGE)) {
                ModelRegistry.getSeriesStore().copy(sourceName, targetName, GageType.ALTITUDE);
                Optional.ofNullable(ModelRegistry.findSeries(targetName, GageType.ALTITUDE))
                        .ifPresent(ts -> ts.setDescription(description));
            } else if (this.type.equals(ObjectType.TS_PERCENT_GAGE)) {
                ModelRegistry.getSeriesStore().copy(sourceName, targetName, GageType.PERCENT);
                Optional.ofNullable(ModelRegistry.findSeries(targetName, GageType.PERCENT))
                        .ifPresent(ts -> ts.setDescription(description));
            } else if (this.type.equals(ObjectType.TS_ET_GAGE)) {
                ModelRegistry.getSeriesStore().copy(sourceName, targetName, GageType.ET_GAGE);
                Optional.ofNullable(ModelRegistry.findSeries(targetName, GageType.ET_GAGE))
                        .ifPresent(ts -> ts.setDescription(description));
            } else if (this.type.equals(ObjectType.TS_SUNSHINE_GAGE)) {
                ModelRegistry.getSeriesStore().copy(sourceName, targetName, GageType.SUNSHINE_HOURS);
                Optional.ofNullable(ModelRegistry.findSeries(targetName, GageType.SUNSHINE_HOURS))
                        .ifPresent(ts -> ts.setDescription(description));
            } else if (this.type.equals(ObjectType.SD_FUNCTION)) {
                // Paired-data branches follow the same copy-then-find pattern through the point
                // store, keyed by PairedDataType, with findPoint locating the copy for its
                // description.
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.STORAGE_OUTFLOW_TABLE);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.STORAGE_OUTFLOW_TABLE))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.ES_FUNCTION)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.ELEVATION_STORAGE_TABLE);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.ELEVATION_STORAGE_TABLE))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.EA_FUNCTION)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.ELEVATION_AREA_TABLE);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.ELEVATION_AREA_TABLE))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.ED_FUNCTION)) {
                // ED_FUNCTION is paired with STAGE_FLOW_TABLE, and SG_CURVES below with
                // PERCENT_TABLE. As with the gages, the pairing comes from these lines, not from
                // matching names.
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.STAGE_FLOW_TABLE);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.STAGE_FLOW_TABLE))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.UH_CURVES)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.UHG_TABLE);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.UHG_TABLE))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.SG_CURVES)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.PERCENT_TABLE);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.PERCENT_TABLE))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.CROSS_SECTIONS)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.DISTANCE_ELEVATION_TABLE);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.DISTANCE_ELEVATION_TABLE))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.INFLOW_LAG_FUNCTION)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.INFLOW_LAG_TABLE);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.INFLOW_LAG_TABLE))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.OUTFLOW_K_FUNCTION)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.OUTFLOW_K_TABLE);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.OUTFLOW_K_TABLE))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.ID_FUNCTION)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.INFLOW_DIVERSION_TABLE);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.INFLOW_DIVERSION_TABLE))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.EW_FUNCTION)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.ELEVATION_WIDTH_TABLE);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.ELEVATION_WIDTH_TABLE))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.EWP_FUNCTION)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.ELEVATION_PERIMETER_TABLE);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.ELEVATION_PERIMETER_TABLE))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.DP_FUNCTION)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.DIAMETER_PERCENT_TABLE);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.DIAMETER_PERCENT_TABLE))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.AR_FUNCTION)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.AREA_REDUCTION_FACTOR);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.AREA_REDUCTION_FACTOR))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.DURP_FUNCTION)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.DURATION_PRECIP);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.DURATION_PRECIP))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.ATI_MELTRATE)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.ATI_MELTRATE);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.ATI_MELTRATE))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.ATI_COLDRATE)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.ATI_COLDRATE);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.ATI_COLDRATE))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.PERCENT_PATTERN)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.PERCENT_PATTERN);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.PERCENT_PATTERN))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.PARAMETER_VALUE_PATTERN)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.PARAMETER_VALUE_PATTERN);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.PARAMETER_VALUE_PATTERN))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.STORAGE_PATTERN)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.STORAGE_PATTERN);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.STORAGE_PATTERN))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.ELEVATION_PATTERN)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.ELEVATION_PATTERN);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.ELEVATION_PATTERN))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.DAILY_ELEVATION_PATTERN)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.DAILY_ELEVATION_PATTERN);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.DAILY_ELEVATION_PATTERN))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.PROBABILITY_DISTRIBUTION)) {
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.PROBABILITY_DISTRIBUTION);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.PROBABILITY_DISTRIBUTION))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.PARAMETER_VALUE_SAMPLE)) {
                // PARAMETER_VALUE_SAMPLE is paired with PairedDataType.PARAMETER_VALUE, which is a
                // different key from the PARAMETER_VALUE_PATTERN used just above.
                ModelRegistry.getPointStore().copy(sourceName, targetName, PairedDataType.PARAMETER_VALUE);
                Optional.ofNullable(ModelRegistry.findPoint(targetName, PairedDataType.PARAMETER_VALUE))
                        .ifPresent(pd -> pd.setDescription(description));
            } else if (this.type.equals(ObjectType.PRECIP_GRIDSETS)) {
                // Grid branches use the record store keyed by GridType, and findRecord finds the
                // copy. The Optional guard again skips the description when the lookup returns
                // null.
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.PRECIPITATION);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.PRECIPITATION))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.TEMP_GRIDSETS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.TEMPERATURE);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.TEMPERATURE))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.RADIATION_GRIDSETS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.RADIATION);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.RADIATION))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.CROP_GRIDSETS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.CROP_COEFFICIENT);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.CROP_COEFFICIENT))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.SC_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.STORAGE_CAPACITY);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.STORAGE_CAPACITY))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.PR_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.PERCOLATION_RATE);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.PERCOLATION_RATE))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.STORE_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.STORAGE_COEFFICIENT);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.STORAGE_COEFFICIENT))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.MOISTURE_DEFICIT_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.MOISTURE_DEFICIT);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.MOISTURE_DEFICIT))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.IMP_AREA_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.IMPERVIOUS_AREA);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.IMPERVIOUS_AREA))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.SCSCURVE_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.SCS_CURVE_NUMBER);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.SCS_CURVE_NUMBER))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.ELEV_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.ELEVATION);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.ELEVATION))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.ASPECT_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.ASPECT);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.ASPECT))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.COLDCONTENT_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.COLD_CONTENT);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.COLD_CONTENT))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.COLDATI_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.COLD_CONTENT_ATI);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.COLD_CONTENT_ATI))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.MELTATI_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.MELT_RATE_ATI);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.MELT_RATE_ATI))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.LWE_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.LIQUID_WATER_CONTENT);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.LIQUID_WATER_CONTENT))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.SWE_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.SNOW_WATER_EQUIVALENT);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.SNOW_WATER_EQUIVALENT))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.WATER_CONTENT_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.WATER_CONTENT);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.WATER_CONTENT))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.WATER_POTENTIAL_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.WATER_POTENTIAL);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.WATER_POTENTIAL))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.AIR_PRESSURE_GRIDSETS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.AIR_PRESSURE);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.AIR_PRESSURE))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.HUMIDITY_GRIDSETS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.HUMIDITY);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.HUMIDITY))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.WINDSPEED_GRIDSETS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.WIND_SPEED);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.WIND_SPEED))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.ENERGY_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.ENERGY);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.ENERGY))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.ALBEDO_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.ALBEDO);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.ALBEDO))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.SNOW_DEPTH_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.SNOW_DEPTH);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.SNOW_DEPTH))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.FLOW_LENGTH_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.FLOW_LENGTH);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.FLOW_LENGTH))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.SLOPE_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.SLOPE);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.SLOPE))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.POROSITY_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.POROSITY);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.POROSITY))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.SATURATION_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.SATURATION);
                Optional.ofNullable(ModelRegistry.findRecord(targetName, GridType.SATURATION))
                        .ifPresent(gs -> gs.setDescription(description));
            } else if (this.type.equals(ObjectType.PRECIPITATION_FREQUENCY_GRIDS)) {
                // From here to the terrain branch, each grid copy ends after the store call.
                // findRecord is not consulted, and the description field plays no part.
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.PRECIPITATION_FREQUENCY);
            } else if (this.type.equals(ObjectType.PRECIPITATION_NORMAL_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.PRECIPITATION_NORMAL);
            } else if (this.type.equals(ObjectType.PRECIPITATION_STORM_DURATION_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.PRECIPITATION_STORM_DURATION);
            } else if (this.type.equals(ObjectType.PRECIPITATION_STORM_TIME_TO_PEAK_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.PRECIPITATION_STORM_TIME_TO_PEAK);
            } else if (this.type.equals(ObjectType.ROUGHNESS_GRIDS)) {
                ModelRegistry.getRecordStore().copy(sourceName, targetName, GridType.ROUGHNESS);
            } else if (this.type.equals(ObjectType.TERRAIN)) {
                // Terrains are copied through the TerrainStore that ModelRegistry.getDataAccess
                // returns, not through the series, point or record stores.
                TerrainStore terrainStore = ModelRegistry.getDataAccess();
                // As for a basin model, a terrain of the target name keeps its description.
                if (terrainStore.getTerrain(targetName) != null) {
                    return new Integer(0);
                }
                // copyTerrain returns the new terrain directly, so the description is set on that
                // return value without a second lookup by targetName.
                terrainStore.copyTerrain(terrainStore.getTerrain(sourceName), targetName).setDescription(description);
            }
            // Reached after any branch completes and also when no branch matched, so a 0 by itself
            // does not show that anything was copied.
            return new Integer(0);
        } catch (Throwable e) {
            // Catching Throwable covers checked exceptions, runtime exceptions and Errors alike.
            // The throwable is handed to ErrorProcessor before -1 is returned, and the failed zone
            // cast is the only -1 that skips this report.
            ErrorProcessor.notifyError(e);
            return new Integer(-1);
        }
    }

    @Override
    public Object call() throws Exception {
        // Only delegates, which lets the task be submitted to an executor. Its Future then yields
        // the same 0 or -1 that execute returns.
        return execute();
    }
}
