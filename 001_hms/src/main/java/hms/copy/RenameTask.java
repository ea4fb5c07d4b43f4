/*
 * Renames one named project object, chosen by an ObjectType, and can replace its description in
 * the same step. applyEdit runs one if-else chain over the type. Basins, meteorologic models and
 * controls go through Project. Terrain goes through the data access layer. Components and break
 * points inside a basin go through the BasinModel passed to setTarget. Time series, paired data
 * and grid records go through the matching store in ModelRegistry, keyed by a gage, paired-data or
 * grid type. The name the store actually assigns becomes the result, and the optional listener
 * hears about it only when it differs from the requested name or when the rename fails.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.ObjectType;
import hms.model.Project;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinModel;
import hms.model.basin.breakpoint.BreakPoint;
import hms.model.data.DataComparators;
import hms.model.data.GageType;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.met.MetProxy;

import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * Callable is used raw, so call returns the String from applyEdit typed as Object. applyEdit only
 * reads the fields and never changes them, so one instance describes one rename, and it can be run
 * again with the same arguments.
 */
public class RenameTask implements Callable {

    /**
     * Selects which branch of applyEdit runs. It is compared with equals against each constant in
     * turn, so the first match wins, and a type with no branch renames nothing.
     */
    private ObjectType type;
    /**
     * The requested name. Each branch takes the name handed back by the store or project as the
     * real result, and that result can differ from this value, which is why applyEdit compares the
     * two before notifying the listener.
     */
    private String newName;
    /**
     * The name the object has before the edit. It is also what applyEdit returns whenever the
     * rename throws or the target is not a BasinModel.
     */
    private String oldName;
    /**
     * Must not be null. Every branch calls isPresent or ifPresent on it, and a null here throws
     * inside the try, so the edit ends as a failed rename that returns oldName.
     */
    private Optional<String> description;
    /**
     * Read only by the ZONE_CONFIGURATION and BREAK_POINT branches, which cast it to BasinModel.
     * Every other type ignores it, so it can stay null for them.
     */
    private Object target;
    /**
     * Optional observer of the outcome. Null means no notification is sent on success or on
     * failure.
     */
    private RenameListener listener;

    /**
     * target and listener start as null. A task for a basin component or break point therefore
     * needs setTarget before it runs, and notifications need setListener.
     */
    public RenameTask(ObjectType type, String oldName, String newName, Optional<String> description) {
        this.type = type;
        this.oldName = oldName;
        this.newName = newName;
        this.description = description;
        this.target = null;
        this.listener = null;
    }

    /**
     * Stores the object as given, with no check. Its class is only tested when the cast in
     * applyEdit runs.
     */
    public void setTarget(Object target) {
        this.target = target;
    }

    /**
     * Replaces any earlier listener. Passing null turns notifications off for later runs.
     */
    public void setListener(RenameListener listener) {
        this.listener = listener;
    }

    /**
     * Performs the rename and returns the name the object ends up with. On success that is the
     * name the store or project returned. On a wrong target class or any Throwable in the try it
     * is oldName. An unmatched type gives the empty initial value. Every Throwable is caught and
     * handed to ErrorProcessor, so this method only throws if the error handler or the listener
     * throws while a failure is being handled.
     */
    public String applyEdit() throws Exception {
        // Holds the initial empty value until a branch assigns the final name. If no branch
        // matches type, this value is what gets compared and returned.
        String result = "";
        try {
            // Fetched once and used by the terrain, basin, meteorologic and control branches. The
            // data-store branches reach their stores through ModelRegistry directly instead.
            Project project = ModelRegistry.getProject();
            if (type.equals(ObjectType.TERRAIN)) {
                // every basin model is held while the terrain is renamed
                project.getBasinProxyList().forEach(BasinModel::acquire);
                try {
                    // renameFile returns the name the file ends up with. That name, not newName,
                    // is used both to find the data source for the description and as the result.
                    String renamed = ModelRegistry.getDataAccess().renameFile(oldName, newName);
                    description.ifPresent(desc -> {
                        // The lookup result is wrapped with Optional.ofNullable, so a data source
                        // that cannot be found by the new name just skips the description instead
                        // of throwing.
                        Optional.ofNullable(ModelRegistry.findDataSourceByName(renamed)).ifPresent(ds -> {
                            ds.setDescription(desc);
                        });
                    });
                    // Assigned only after renameFile and the description step both return. A throw
                    // from either goes through the finally below and then to the outer catch,
                    // leaving result unset for this branch.
                    result = renamed;
                } finally {
                    // The finally releases every basin model acquired above, even when renameFile
                    // or the description update throws. Without it a failed terrain rename would
                    // leave all basin models held.
                    project.getBasinProxyList().forEach(BasinModel::release);
                }
            } else if (type.equals(ObjectType.BASIN)) {
                // renameBasin returns the final basin name, and the description lookup below uses
                // that returned name rather than newName.
                result = project.renameBasin(oldName, newName);
                if (description.isPresent()) {
                    BasinModel model = project.getBasinProxy(result);
                    // acquire returns the Basin to edit. The model is held only for the
                    // description change and is released on the next line.
                    model.acquire().setDescription(description.get());
                    model.release();
                }
            } else if (type.equals(ObjectType.ZONE_CONFIGURATION)) {
                // A target of another class fails the cast and returns oldName at once, with no
                // error report and no listener call. A null target passes the cast and throws at
                // acquire, so it ends in the catch block, which reports the error and notifies the
                // listener.
                BasinModel model;
                try {
                    model = (BasinModel) target;
                } catch (ClassCastException e) {
                    return oldName;
                }
                // The basin stays acquired across both the rename and the description update, so
                // both act on the same Basin instance; it is released even when either throws.
                Basin basin = model.acquire();
                try {
                    result = basin.renameComponent(oldName, newName);
                    if (description.isPresent()) {
                        // The component is looked up by the name the basin returned. A null lookup
                        // means the description is skipped silently.
                        BasinElement4 element = basin.getElement(result);
                        if (element != null) {
                            element.setDescription(description.get());
                        }
                    }
                } finally {
                    model.release();
                }
            } else if (type.equals(ObjectType.BREAK_POINT)) {
                // Same target handling as the zone configuration branch. A non-BasinModel target
                // returns oldName without notification, and a null target fails at acquire and
                // goes to the catch block.
                BasinModel model;
                try {
                    model = (BasinModel) target;
                } catch (ClassCastException e) {
                    return oldName;
                }
                Basin basin = model.acquire();
                try {
                    // Break points are renamed through the basin's own break-point store, which is a
                    // different store from the one renameComponent uses in the branch above.
                    result = basin.getBreakPointStore().renameElement(oldName, newName);
                    if (description.isPresent()) {
                        // The lookup uses the name the store returned. A null element leaves the
                        // description unchanged and raises nothing.
                        BreakPoint element = basin.getBreakPointStore().getElement(result);
                        if (element != null) {
                            element.setDescription(description.get());
                        }
                    }
                } finally {
                    model.release();
                }
            } else if (type.equals(ObjectType.MET)) {
                // renameMet returns the final name of the meteorologic model. The proxy is fetched
                // by that name, acquired only to set the description, and then released.
                result = project.renameMet(oldName, newName);
                if (description.isPresent()) {
                    MetProxy proxy = project.getMetProxy(result);
                    proxy.acquire().setDescription(description.get());
                    proxy.release();
                }
            } else if (type.equals(ObjectType.CONTROL)) {
                // openControl must run first. renameControl takes only the new name and acts on
                // the control that openControl made current, and control() in the description step
                // returns that same control.
                project.openControl(oldName);
                result = project.renameControl(newName);
                if (description.isPresent()) {
                    project.control().setDescription(description.get());
                }
            } else if (type.equals(ObjectType.TS_PRECIP_GAGE)) {
                // Each time-series branch renames through the series store with a GageType and
                // reads getName from the returned series as the final name. The ObjectType and
                // GageType names do not always match. For example, TS_DISCHARGE_GAGE maps to
                // FLOW_GAGE, and TS_SOLAR_GAGE maps to RADIATION.
                result = ModelRegistry.getSeriesStore().renameSeries(oldName, newName, GageType.PRECIP_GAGE).getName();
                if (description.isPresent()) {
                    // findSeries is given the same GageType as the rename, so the series is found
                    // by its final name within that one type. A null return throws here and is
                    // handled by the catch block as a failed rename.
                    ModelRegistry.findSeries(result, GageType.PRECIP_GAGE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.TS_DISCHARGE_GAGE)) {
                result = ModelRegistry.getSeriesStore().renameSeries(oldName, newName, GageType.FLOW_GAGE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findSeries(result, GageType.FLOW_GAGE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.TS_STAGE_GAGE)) {
                result = ModelRegistry.getSeriesStore().renameSeries(oldName, newName, GageType.STAGE_GAGE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findSeries(result, GageType.STAGE_GAGE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.TS_CROP_GAGE)) {
                // TS_CROP_GAGE is stored under CROP_COEFFICIENT, and TS_SEDIMENT_GAGE further down
                // uses SEDIMENT_LOAD. Changing either mapping would send the rename to a different
                // series type.
                result = ModelRegistry.getSeriesStore().renameSeries(oldName, newName, GageType.CROP_COEFFICIENT).getName();
                if (description.isPresent()) {
                    ModelRegistry.findSeries(result, GageType.CROP_COEFFICIENT).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.TS_SOLAR_GAGE)) {
                result = ModelRegistry.getSeriesStore().renameSeries(oldName, newName, GageType.RADIATION).getName();
                if (description.isPresent()) {
                    ModelRegistry.findSeries(result, GageType.RADIATION).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.TS_TEMPERATURE_GAGE)) {
                result = ModelRegistry.getSeriesStore().renameSeries(oldName, newName, GageType.TEMPERATURE_GAGE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findSeries(result, GageType.TEMPERATURE_GAGE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.TS_SWE_GAGE)) {
                result = ModelRegistry.getSeriesStore().renameSeries(oldName, newName, GageType.SWE_GAGE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findSeries(result, GageType.SWE_GAGE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.TS_WINDSPEED_GAGE)) {
                // TS_WINDSPEED_GAGE maps to WINDSPEED, which is a different constant from the
                // WIND_SPEED GridType used by the wind-speed grid branch below.
                result = ModelRegistry.getSeriesStore().renameSeries(oldName, newName, GageType.WINDSPEED).getName();
                if (description.isPresent()) {
                    ModelRegistry.findSeries(result, GageType.WINDSPEED).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.TS_SEDIMENT_GAGE)) {
                result = ModelRegistry.getSeriesStore().renameSeries(oldName, newName, GageType.SEDIMENT_LOAD).getName();
                if (description.isPresent()) {
                    ModelRegistry.findSeries(result, GageType.SEDIMENT_LOAD).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.TS_CONCENTRATION_GAGE)) {
                result = ModelRegistry.getSeriesStore().renameSeries(oldName, newName, GageType.CONCENTRATION).getName();
                if (description.isPresent()) {
                    ModelRegistry.findSeries(result, GageType.CONCENTRATION).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.TS_AIR_PRESSURE_GAGE)) {
                result = ModelRegistry.getSeriesStore().renameSeries(oldName, newName, GageType.AIR_PRESSURE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findSeries(result, GageType.AIR_PRESSURE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.TS_HUMIDITY_GAGE)) {
                result = ModelRegistry.getSeriesStore().renameSeries(oldName, newName, GageType.HUMIDITY).getName();
                if (description.isPresent()) {
                    ModelRegistry.findSeries(result, GageType.HUMIDITY).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.TS_ALTITUDE_GAGE)) {
                result = ModelRegistry.getSeriesStore().renameSeries(oldName, newName, GageType.ALTITUDE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findSeries(result, GageType.ALTITUDE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.TS_PERCENT_GAGE)) {
                result = ModelRegistry.getSeriesStore().renameSeries(oldName, newName, GageType.PERCENT).getName();
                if (description.isPresent()) {
                    ModelRegistry.findSeries(result, GageType.PERCENT).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.TS_ET_GAGE)) {
                result = ModelRegistry.getSeriesStore().renameSeries(oldName, newName, GageType.ET_GAGE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findSeries(result, GageType.ET_GAGE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.TS_SUNSHINE_GAGE)) {
                // TS_SUNSHINE_GAGE maps to SUNSHINE_HOURS, the last series type in the chain
                // before the paired-data branches begin.
                result = ModelRegistry.getSeriesStore().renameSeries(oldName, newName, GageType.SUNSHINE_HOURS).getName();
                if (description.isPresent()) {
                    ModelRegistry.findSeries(result, GageType.SUNSHINE_HOURS).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.SD_FUNCTION)) {
                // Paired-data branches follow the same pattern through the point store, keyed by a
                // PairedDataType, and take the final name from the returned point. For example,
                // SD_FUNCTION maps to STORAGE_OUTFLOW_TABLE and ES_FUNCTION to
                // ELEVATION_STORAGE_TABLE.
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.STORAGE_OUTFLOW_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.STORAGE_OUTFLOW_TABLE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.ES_FUNCTION)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.ELEVATION_STORAGE_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.ELEVATION_STORAGE_TABLE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.EA_FUNCTION)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.ELEVATION_AREA_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.ELEVATION_AREA_TABLE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.ED_FUNCTION)) {
                // ED_FUNCTION is paired with STAGE_FLOW_TABLE, so this mapping cannot be inferred
                // from the ObjectType name alone.
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.STAGE_FLOW_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.STAGE_FLOW_TABLE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.UH_CURVES)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.UHG_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.UHG_TABLE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.SG_CURVES)) {
                // SG_CURVES uses PERCENT_TABLE, a different paired-data type from the
                // PERCENT_PATTERN used by the PERCENT_PATTERN branch further down.
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.PERCENT_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.PERCENT_TABLE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.CROSS_SECTIONS)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.DISTANCE_ELEVATION_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.DISTANCE_ELEVATION_TABLE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.INFLOW_LAG_FUNCTION)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.INFLOW_LAG_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.INFLOW_LAG_TABLE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.OUTFLOW_K_FUNCTION)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.OUTFLOW_K_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.OUTFLOW_K_TABLE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.ID_FUNCTION)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.INFLOW_DIVERSION_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.INFLOW_DIVERSION_TABLE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.EW_FUNCTION)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.ELEVATION_WIDTH_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.ELEVATION_WIDTH_TABLE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.EWP_FUNCTION)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.ELEVATION_PERIMETER_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.ELEVATION_PERIMETER_TABLE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.AR_FUNCTION)) {
                // AR_FUNCTION maps to AREA_REDUCTION_FACTOR, and DURP_FUNCTION below maps to
                // DURATION_PRECIP. Both use the same rename-then-describe pattern as the other
                // paired-data branches.
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.AREA_REDUCTION_FACTOR).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.AREA_REDUCTION_FACTOR).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.DP_FUNCTION)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.DIAMETER_PERCENT_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.DIAMETER_PERCENT_TABLE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.DURP_FUNCTION)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.DURATION_PRECIP).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.DURATION_PRECIP).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.ATI_MELTRATE)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.ATI_MELTRATE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.ATI_MELTRATE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.ATI_COLDRATE)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.ATI_COLDRATE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.ATI_COLDRATE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.PERCENT_PATTERN)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.PERCENT_PATTERN).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.PERCENT_PATTERN).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.PARAMETER_VALUE_PATTERN)) {
                // PARAMETER_VALUE_PATTERN and PARAMETER_VALUE_SAMPLE are separate types. This
                // branch uses PARAMETER_VALUE_PATTERN, while the sample branch below uses
                // PARAMETER_VALUE.
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.PARAMETER_VALUE_PATTERN).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.PARAMETER_VALUE_PATTERN).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.STORAGE_PATTERN)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.STORAGE_PATTERN).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.STORAGE_PATTERN).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.ELEVATION_PATTERN)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.ELEVATION_PATTERN).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.ELEVATION_PATTERN).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.DAILY_ELEVATION_PATTERN)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.DAILY_ELEVATION_PATTERN).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.DAILY_ELEVATION_PATTERN).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.PROBABILITY_DISTRIBUTION)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.PROBABILITY_DISTRIBUTION).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.PROBABILITY_DISTRIBUTION).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.PARAMETER_VALUE_SAMPLE)) {
                result = ModelRegistry.getPointStore().renamePoint(oldName, newName, PairedDataType.PARAMETER_VALUE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findPoint(result, PairedDataType.PARAMETER_VALUE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.PRECIP_GRIDSETS)) {
                // Grid branches rename through the record store with a GridType and take the final
                // name from the returned record. findRecord is then given the same GridType, so
                // the description lands on the renamed record.
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.PRECIPITATION).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.PRECIPITATION).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.TEMP_GRIDSETS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.TEMPERATURE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.TEMPERATURE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.RADIATION_GRIDSETS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.RADIATION).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.RADIATION).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.CROP_GRIDSETS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.CROP_COEFFICIENT).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.CROP_COEFFICIENT).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.SC_GRIDS)) {
                // SC_GRIDS, PR_GRIDS and STORE_GRIDS map to STORAGE_CAPACITY, PERCOLATION_RATE and
                // STORAGE_COEFFICIENT respectively.
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.STORAGE_CAPACITY).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.STORAGE_CAPACITY).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.PR_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.PERCOLATION_RATE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.PERCOLATION_RATE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.STORE_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.STORAGE_COEFFICIENT).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.STORAGE_COEFFICIENT).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.MOISTURE_DEFICIT_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.MOISTURE_DEFICIT).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.MOISTURE_DEFICIT).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.IMP_AREA_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.IMPERVIOUS_AREA).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.IMPERVIOUS_AREA).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.SCSCURVE_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.SCS_CURVE_NUMBER).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.SCS_CURVE_NUMBER).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.ELEV_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.ELEVATION).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.ELEVATION).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.ASPECT_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.ASPECT).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.ASPECT).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.COLDCONTENT_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.COLD_CONTENT).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.COLD_CONTENT).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.COLDATI_GRIDS)) {
                // COLDATI_GRIDS and MELTATI_GRIDS map to COLD_CONTENT_ATI and MELT_RATE_ATI. These
                // are distinct from the plain COLD_CONTENT type used in the branch above.
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.COLD_CONTENT_ATI).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.COLD_CONTENT_ATI).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.MELTATI_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.MELT_RATE_ATI).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.MELT_RATE_ATI).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.LWE_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.LIQUID_WATER_CONTENT).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.LIQUID_WATER_CONTENT).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.SWE_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.SNOW_WATER_EQUIVALENT).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.SNOW_WATER_EQUIVALENT).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.WATER_CONTENT_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.WATER_CONTENT).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.WATER_CONTENT).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.WATER_POTENTIAL_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.WATER_POTENTIAL).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.WATER_POTENTIAL).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.AIR_PRESSURE_GRIDSETS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.AIR_PRESSURE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.AIR_PRESSURE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.HUMIDITY_GRIDSETS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.HUMIDITY).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.HUMIDITY).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.WINDSPEED_GRIDSETS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.WIND_SPEED).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.WIND_SPEED).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.ENERGY_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.ENERGY).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.ENERGY).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.ALBEDO_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.ALBEDO).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.ALBEDO).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.SNOW_DEPTH_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.SNOW_DEPTH).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.SNOW_DEPTH).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.FLOW_LENGTH_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.FLOW_LENGTH).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.FLOW_LENGTH).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.SLOPE_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.SLOPE).getName();
                if (description.isPresent()) {
                    ModelRegistry.findRecord(result, GridType.SLOPE).setDescription(description.get());
                }
            } else if (type.equals(ObjectType.PRECIPITATION_FREQUENCY_GRIDS)) {
                // These last five grid branches only rename the record. The description is not
                // read in them, so a supplied description has no effect for these types.
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.PRECIPITATION_FREQUENCY).getName();
            } else if (type.equals(ObjectType.PRECIPITATION_NORMAL_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.PRECIPITATION_NORMAL).getName();
            } else if (type.equals(ObjectType.PRECIPITATION_STORM_DURATION_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.PRECIPITATION_STORM_DURATION).getName();
            } else if (type.equals(ObjectType.PRECIPITATION_STORM_TIME_TO_PEAK_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.PRECIPITATION_STORM_TIME_TO_PEAK).getName();
            } else if (type.equals(ObjectType.ROUGHNESS_GRIDS)) {
                result = ModelRegistry.getRecordStore().renameRecord(oldName, newName, GridType.ROUGHNESS).getName();
            }
            // The comparator from DataComparators decides whether the requested and final names
            // count as equal. Whatever differences it treats as equal produce no notification. For
            // example, a request for newName "A" that comes back as "B" calls onRenamed("A", "B"),
            // while a result equal to "A" calls nothing.
            if (listener != null && !DataComparators.getComparator().equals(newName, result)) {
                listener.onRenamed(newName, result);
            }
            // Reached for every matched branch and also for an unmatched type, in which case the
            // initial empty value is returned.
            return result;
        } catch (Throwable t) {
            // Catching Throwable covers store exceptions and also runtime failures, such as a null
            // returned by findSeries, findPoint, findRecord, getBasinProxy or getMetProxy before
            // setDescription is called on it.
            ErrorProcessor.notifyError(t);
            if (listener != null) {
                // The listener receives oldName as the final name, which tells it the requested
                // name did not take effect. This call sits outside the try, so an exception from
                // it propagates out of applyEdit.
                listener.onRenamed(newName, oldName);
            }
            return oldName;
        }
    }

    @Override
    public Object call() throws Exception {
        // Lets the task run on an executor or any caller expecting a Callable. The result and the
        // error handling are exactly those of applyEdit.
        return applyEdit();
    }
}
