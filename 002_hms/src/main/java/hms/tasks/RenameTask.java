/*
 * Renames one named model object and can also set its description, choosing where the rename
 * happens from the kind of ModelEvent given at construction. The caller builds the task with the
 * event, the old name, the requested name and an Optional description. It may then call setTarget
 * and setListener, and finally runs perform directly or through call, for example on an executor.
 * perform walks a long if-else chain on event.matches and hands the rename to the matching
 * manager, project or basin, which gives back the name actually kept. That kept name is used to
 * look up the object for the description, is compared with the requested name to decide whether
 * the listener is told, and is returned. Any failure is reported and the old name is returned
 * instead.
 */
package hms.tasks;

import hms.ErrorProcessor;
import hms.ModelEvent;
import hms.model.Project;
import hms.model.basin.BasinElement4;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.layout.ElementDescriptor;
import hms.model.data.GridType;
import hms.model.data.ModelRegistry;
import hms.model.data.GageType;
import hms.model.data.DataComparators;
import hms.model.data.PairedDataType;
import hms.model.met.MetProxy;

import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * A task to rename an object.
 */
public class RenameTask implements Callable {
    /**
     * Event.
     */
    private ModelEvent event;
    /**
     * Original name.
     */
    private String name;
    /**
     * New name.
     */
    private String newName;
    /**
     * Description.
     */
    private Optional description;
    /**
     * Target for save method.
     * Maybe null.
     */
    private Object target;
    /**
     * Listener to notify.
     * May be null.
     */
    private NameListener listener;

    /**
     * Constructor.
     * 
     * @param event The event.
     * @param n The name.
     * @param newName The new name.
     * @param desc The description.
     */
    public RenameTask(ModelEvent event, String n, String newName, Optional desc) {
        // event is only read in perform, through matches. It must be non-null, or the first
        // matches call throws and the outer handler reports the error and returns the old name.
        this.event = event;
        // name is both the key of the object to rename and the result returned whenever the task
        // fails or stops early.
        this.name = n;
        // newName is only a request: the store may keep another name, and perform returns and
        // reports the one actually kept.
        this.newName = newName;
        // desc is checked with isPresent in every branch right after the rename, so it must be a
        // non-null Optional; pass Optional.empty() when no description should be set. A present
        // value is cast to String before use, so content of any other type fails at that cast,
        // after the rename has already been applied, and ends in the outer handler.
        this.description = desc;
        // Both of these start unset, so a task built by this constructor alone handles every event
        // except BASIN_ELEMENT and ELEMENT_DESCRIPTOR and notifies no one. perform reads them only
        // while it runs, so the setters must be called before perform or call.
        target = null;
        listener = null;
    }

    /**
     * Set the target for save events.
     * Null for other events.
     * 
     * @param target The target.
     */
    public void setTarget(Object target) {
        // Needed only for the basin element and element descriptor events, which expect a
        // BasinModel here. Other events ignore it.
        this.target = target;
    }

    /**
     * Set the listener to notify of name change.
     * 
     * @param l The listener
     */
    public void setListener(NameListener l) {
        // A later call replaces any earlier listener. Passing null turns notification off, since
        // perform checks for null before each nameChanged call.
        listener = l;
    }


    /**
     * Task to rename a named object.
     */
    public String perform() throws Exception {
        // rval holds the name the store actually kept and is the return value on the normal path.
        // If no branch's matches returns true, nothing is renamed, and this initial value is what
        // the listener check sees and what is returned.
        String rval = "";
        // The whole body sits in one try, so a throw from the registry, a manager, a cast or a
        // save is handled by the catch at the end rather than inside each branch.
        try {
            // The project is fetched once, before the event is tested, although only the basin,
            // met and control branches use it. A failure here stops every kind of rename, whatever
            // the event.
            Project project = ModelRegistry.getProject();
            // Rename the component of the event.
            if (event.matches(ModelEvent.COMPONENT)) {
                // The component manager takes both names and returns the kept name as a String,
                // which then becomes the key for the description lookup below.
                rval = ModelRegistry.getComponentManager().rename(name, newName);
                if (description.isPresent()) {
                    // The description is set on the component found under the kept name.
                    ModelRegistry.getComponent(rval).setDescription(
                            (String) description.get());
                }
            } else if (event.matches(ModelEvent.BASIN)) {
                // renameBasin returns the kept basin name, and the proxy is fetched under that
                // name rather than newName. A rename that keeps the old name therefore still puts
                // the description on the basin that exists.
                rval = project.renameBasin(name, newName);
                if (description.isPresent()) {
                    // getBasinProxy(rval) yields the BasinModel that holds the basin. The
                    // description is set on its getBasinModel() result and then saved through this
                    // same proxy.
                    BasinModel bp = project.getBasinProxy(rval);
                    bp.getBasinModel().setDescription(
                            (String) description.get());
                    // save is called only inside this if, so a basin rename without a description
                    // makes no save call in this branch.
                    bp.save();
                }
            } else if (event.matches(ModelEvent.BASIN_ELEMENT)) {
                // The BASIN_ELEMENT and ELEMENT_DESCRIPTOR branches depend on setTarget having
                // been given the BasinModel whose basin model holds the element or descriptor.
                // Without it the rename cannot run.
                BasinModel bp = null;
                // Casting a null target succeeds, so a missing target is not caught here. It fails
                // at getBasinModel with a NullPointerException, which the outer handler reports
                // before telling the listener the old name stands.
                try {
                    bp = (BasinModel) target;
                } catch (ClassCastException cce) {
                    // A target of another type returns the old name at once, with no error report
                    // and no listener call, unlike the outer catch. Nothing has been renamed at
                    // this point.
                    return name;
                }
                // The rename and the element lookup both act on this Basin, and the save below
                // goes through the proxy that holds it.
                Basin bm = bp.getBasinModel();
                // renameElement returns the kept element name, which serves both as the lookup key
                // below and as the task's result.
                rval = bm.renameElement(name, newName);
                if (description.isPresent()) {
                    BasinElement4 bel3 = null;
                    bel3 = bm.getElement(rval);
                    // The element is looked up under the kept name. If nothing is found under that
                    // name, the description is skipped and the rename still stands and is saved below.
                    if (bel3 != null) {
                        bel3.setDescription((String) description.get());
                    }
                }
                // Unlike the basin branch, this save runs whether or not a description was given,
                // so the proxy's save is called for a plain element rename too.
                bp.save();
            } else if (event.matches(ModelEvent.ELEMENT_DESCRIPTOR)) {
                BasinModel bp = null;
                try {
                    // This cast works as it does for elements: a null target passes here and fails
                    // later at getBasinModel, where the outer catch handles it, while a target of
                    // another type returns just below.
                    bp = (BasinModel) target;
                } catch (ClassCastException cce) {
                    // Returns the old name with no error report or listener call, before any
                    // rename has been tried.
                    return name;
                }
                Basin bm = bp.getBasinModel();
                // Descriptors are renamed through the basin's descriptors() collection, not
                // renameElement. The kept name it returns is reused for getDescriptor on that same
                // collection.
                rval = bm.descriptors().rename(name, newName);
                if (description.isPresent()) {
                    ElementDescriptor ed = null;
                    ed = bm.descriptors().getDescriptor(rval);
                    // As for elements, a descriptor not found under the kept name leaves the description
                    // unset; the rename is still saved.
                    if (ed != null) {
                        ed.setDescription((String) description.get());
                    }
                }
                // As for elements, this save does not depend on the description, so every
                // descriptor rename that gets this far reaches the proxy's save.
                bp.save(); // save basin
            }
            else if (event.matches(ModelEvent.MET_MODEL)) {
                // renameMet returns the kept met model name, and getMetProxy looks the proxy up
                // under that name.
                rval = project.renameMet(name, newName);
                if (description.isPresent()) {
                    // getModel gives the met model that takes the description, and the save
                    // afterwards goes through the proxy that supplied it.
                    MetProxy mp = project.getMetProxy(rval);
                    mp.getModel().setDescription((String) description.get());
                    // The met proxy is saved only when a description was set, as in the basin
                    // branch.
                    mp.save();
                }
            } else if (event.matches(ModelEvent.CONTROL)) {
                // renameControl is given no old name, so opening name here is what picks the
                // control to rename. These two calls must stay in this order.
                project.openControl(name);
                // renameControl returns the kept control name, which the listener check and the
                // return value then use as in any other branch.
                rval = project.renameControl(newName);
                if (description.isPresent()) {
                    // The description is set on project.control(), the control still open after
                    // the rename, so no lookup by name is needed. No save call follows in this
                    // branch.
                    project.control().setDescription((String) description.get());
                }
            } else if (event.matches(ModelEvent.PRECIP_GAGE)) {
                // The gage manager returns the renamed gage, so rval comes from getName() and is
                // the name actually kept (the old name when the rename is refused). Every gage
                // branch below follows this pattern with its own GageType. The
                // type passed to rename and the one passed to getGage must be the same, or the
                // description lookup searches the wrong set of gages.
                rval = ModelRegistry.getGageManager().rename(
                        name, newName, GageType.PRECIP_GAGE).getName();
                // The description is applied through a fresh registry lookup by kept name and
                // type, not through the object that rename returned.
                if (description.isPresent()) {
                    ModelRegistry.getGage(
                            rval, GageType.PRECIP_GAGE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.FLOW_GAGE)) {
                // Flow gages follow the same rename-then-lookup steps as precipitation gages. Only
                // the GageType constant differs, and both of its uses in this branch must change
                // together.
                rval = ModelRegistry.getGageManager().rename(
                        name, newName, GageType.FLOW_GAGE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGage(
                            rval, GageType.FLOW_GAGE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.STAGE_GAGE)) {
                rval = ModelRegistry.getGageManager().rename(
                        name, newName, GageType.STAGE_GAGE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGage(
                            rval, GageType.STAGE_GAGE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.CROP_COEFFICIENT_GAGE)) {
                // The event is CROP_COEFFICIENT_GAGE but the type is GageType.CROP_COEFFICIENT,
                // without the suffix. A GridType constant with the same spelling is used in a grid
                // branch below; the two belong to different types and cannot be swapped.
                rval = ModelRegistry.getGageManager().rename(
                        name, newName, GageType.CROP_COEFFICIENT).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGage(
                            rval, GageType.CROP_COEFFICIENT).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.SOLAR_RADIATION_GAGE)) {
                // Event and type names differ here too: SOLAR_RADIATION_GAGE maps to
                // GageType.SOLAR_RADIATION, so searching by the event name alone will not find the
                // type constant.
                rval = ModelRegistry.getGageManager().rename(
                        name, newName, GageType.SOLAR_RADIATION).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGage(
                            rval, GageType.SOLAR_RADIATION).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.TEMPERATURE_GAGE)) {
                rval = ModelRegistry.getGageManager().rename(
                        name, newName, GageType.TEMPERATURE_GAGE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGage(
                            rval, GageType.TEMPERATURE_GAGE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.SWE_GAGE)) {
                rval = ModelRegistry.getGageManager().rename(
                        name, newName, GageType.SWE_GAGE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGage(
                            rval, GageType.SWE_GAGE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.WINDSPEED_GAGE)) {
                // WINDSPEED_GAGE maps to GageType.WINDSPEED, spelled as one word. The grid branch
                // further down uses WIND_SPEED_GRID and GridType.WIND_SPEED.
                rval = ModelRegistry.getGageManager().rename(
                        name, newName, GageType.WINDSPEED).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGage(
                            rval, GageType.WINDSPEED).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.SEDIMENT_LOAD_GAGE)) {
                // From here on, the gage types drop the _GAGE suffix that the events keep:
                // SEDIMENT_LOAD, CONCENTRATION, AIR_PRESSURE, HUMIDITY, ALTITUDE, PERCENT and
                // SUNSHINE_HOURS. ET_GAGE is the one exception that keeps it.
                rval = ModelRegistry.getGageManager().rename(
                        name, newName, GageType.SEDIMENT_LOAD).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGage(
                            rval, GageType.SEDIMENT_LOAD).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.CONCENTRATION_GAGE)) {
                rval = ModelRegistry.getGageManager().rename(
                        name, newName, GageType.CONCENTRATION).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGage(
                            rval, GageType.CONCENTRATION).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.AIR_PRESSURE_GAGE)) {
                rval = ModelRegistry.getGageManager().rename(
                        name, newName, GageType.AIR_PRESSURE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGage(
                            rval, GageType.AIR_PRESSURE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.HUMIDITY_GAGE)) {
                rval = ModelRegistry.getGageManager().rename(
                        name, newName, GageType.HUMIDITY).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGage(
                            rval, GageType.HUMIDITY).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.ALTITUDE_GAGE)) {
                rval = ModelRegistry.getGageManager().rename(
                        name, newName, GageType.ALTITUDE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGage(
                            rval, GageType.ALTITUDE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.PERCENT_GAGE)) {
                // PERCENT_GAGE, PERCENT_TABLE and PERCENT_PATTERN are three separate events. Only
                // this one goes to the gage manager; the other two go to the paired data manager
                // below.
                rval = ModelRegistry.getGageManager().rename(
                        name, newName, GageType.PERCENT).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGage(
                            rval, GageType.PERCENT).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.ET_GAGE)) {
                // ET_GAGE keeps its suffix in the type, GageType.ET_GAGE, unlike the gage types
                // just before and after it.
                rval = ModelRegistry.getGageManager().rename(
                        name, newName, GageType.ET_GAGE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGage(
                            rval, GageType.ET_GAGE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.SUNSHINE_HOURS_GAGE)) {
                rval = ModelRegistry.getGageManager().rename(
                        name, newName, GageType.SUNSHINE_HOURS).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGage(
                            rval, GageType.SUNSHINE_HOURS).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.STORAGE_OUTFLOW_TABLE)) {
                // Paired data tables follow the same steps as gages but use the paired data
                // manager and PairedDataType. rename returns the kept object, getName gives rval,
                // and getPairedData looks the object up again by that name and type to set the
                // description.
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, PairedDataType.STORAGE_OUTFLOW_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, PairedDataType.STORAGE_OUTFLOW_TABLE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.ELEVATION_STORAGE_TABLE)) {
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, PairedDataType.ELEVATION_STORAGE_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, PairedDataType.ELEVATION_STORAGE_TABLE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.ELEVATION_AREA_TABLE)) {
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, PairedDataType.ELEVATION_AREA_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, PairedDataType.ELEVATION_AREA_TABLE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.STAGE_FLOW_TABLE)) {
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, PairedDataType.STAGE_FLOW_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, PairedDataType.STAGE_FLOW_TABLE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.UHG_TABLE)) {
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, PairedDataType.UHG_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, PairedDataType.UHG_TABLE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.PERCENT_TABLE)) {
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, PairedDataType.PERCENT_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, PairedDataType.PERCENT_TABLE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.DISTANCE_ELEVATION_TABLE)) {
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, PairedDataType.DISTANCE_ELEVATION_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, PairedDataType.DISTANCE_ELEVATION_TABLE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.INFLOW_LAG_TABLE)) {
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, PairedDataType.INFLOW_LAG_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, PairedDataType.INFLOW_LAG_TABLE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.OUTFLOW_K_TABLE)) {
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, PairedDataType.OUTFLOW_K_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, PairedDataType.OUTFLOW_K_TABLE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.INFLOW_DIVERSION_TABLE)) {
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, PairedDataType.INFLOW_DIVERSION_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, PairedDataType.INFLOW_DIVERSION_TABLE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.ELEVATION_WIDTH_TABLE)) {
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, PairedDataType.ELEVATION_WIDTH_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, PairedDataType.ELEVATION_WIDTH_TABLE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.ELEVATION_PERIMETER_TABLE)) {
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, 
                        PairedDataType.ELEVATION_PERIMETER_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, 
                            PairedDataType.ELEVATION_PERIMETER_TABLE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.AREA_REDUCTION_FACTOR)) {
                // AREA_REDUCTION_FACTOR is a paired data type without the _TABLE suffix, like
                // DURATION_PRECIP, the two ATI rates, the two patterns, PROBABILITY_DISTRIBUTION
                // and PARAMETER_VALUE below. In every paired data branch, the event and the type
                // share the same constant name.
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, 
                        PairedDataType.AREA_REDUCTION_FACTOR).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, 
                            PairedDataType.AREA_REDUCTION_FACTOR).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.DIAMETER_PERCENT_TABLE)) {
                // DIAMETER_PERCENT_TABLE keeps the _TABLE suffix in both event and type, like the
                // other table branches above it.
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, 
                        PairedDataType.DIAMETER_PERCENT_TABLE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, 
                            PairedDataType.DIAMETER_PERCENT_TABLE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.DURATION_PRECIP)) {
                // DURATION_PRECIP and the two ATI types below are paired data here, not grids.
                // COLD_CONTENT_ATI_GRID and MELT_RATE_ATI_GRID appear later as separate grid
                // events with their own GridType values.
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, 
                        PairedDataType.DURATION_PRECIP).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, 
                            PairedDataType.DURATION_PRECIP).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.ATI_MELTRATE)) {
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, 
                        PairedDataType.ATI_MELTRATE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, 
                            PairedDataType.ATI_MELTRATE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.ATI_COLDRATE)) {
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, 
                        PairedDataType.ATI_COLDRATE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, 
                            PairedDataType.ATI_COLDRATE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.PERCENT_PATTERN)) {
                // PERCENT_PATTERN is a paired data type of its own, separate from PERCENT_TABLE
                // and from the PERCENT gage type.
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, 
                        PairedDataType.PERCENT_PATTERN).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, 
                            PairedDataType.PERCENT_PATTERN).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.PARAMETER_VALUE_PATTERN)) {
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, 
                        PairedDataType.PARAMETER_VALUE_PATTERN).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, 
                            PairedDataType.PARAMETER_VALUE_PATTERN).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.PROBABILITY_DISTRIBUTION)) {
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, 
                        PairedDataType.PROBABILITY_DISTRIBUTION).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, 
                            PairedDataType.PROBABILITY_DISTRIBUTION).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.PARAMETER_VALUE)) {
                // A branch is reached only when every earlier matches call returned false, so each
                // task runs one rename at most, however many branches follow.
                rval = ModelRegistry.getPairedDataManager().rename(
                        name, newName, 
                        PairedDataType.PARAMETER_VALUE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getPairedData(
                            rval, 
                            PairedDataType.PARAMETER_VALUE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.PRECIPITATION_GRID)) {
                // Grids follow the same steps with the grid manager and GridType. In every grid
                // branch the type is the event name without _GRID, so PRECIPITATION_GRID maps to
                // GridType.PRECIPITATION.
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.PRECIPITATION).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.PRECIPITATION).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.TEMPERATURE_GRID)) {
                // TEMPERATURE_GRID and TEMPERATURE_GAGE are distinct events. This one passes
                // GridType.TEMPERATURE to the grid manager, while the gage branch passed
                // GageType.TEMPERATURE_GAGE.
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.TEMPERATURE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.TEMPERATURE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.RADIATION_GRID)) {
                // RADIATION_GRID pairs with GridType.RADIATION, whereas the radiation gage branch
                // above used GageType.SOLAR_RADIATION.
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.RADIATION).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.RADIATION).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.CROP_COEFFICIENT_GRID)) {
                // GridType.CROP_COEFFICIENT and GageType.CROP_COEFFICIENT are spelled the same but
                // belong to different types, and each is passed only to its own manager and
                // lookup.
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.CROP_COEFFICIENT).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.CROP_COEFFICIENT).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.STORAGE_CAPACITY_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.STORAGE_CAPACITY).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.STORAGE_CAPACITY).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.PERCOLATION_RATE_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.PERCOLATION_RATE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.PERCOLATION_RATE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.STORAGE_COEFFICIENT_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.STORAGE_COEFFICIENT).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.STORAGE_COEFFICIENT).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.MOISTURE_DEFICIT_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.MOISTURE_DEFICIT).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.MOISTURE_DEFICIT).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.IMPERVIOUS_AREA_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.IMPERVIOUS_AREA).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.IMPERVIOUS_AREA).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.SCS_CURVE_NUMBER_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.SCS_CURVE_NUMBER).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.SCS_CURVE_NUMBER).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.ELEVATION_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.ELEVATION).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.ELEVATION).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.ASPECT_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.ASPECT).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.ASPECT).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.COLD_CONTENT_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.COLD_CONTENT).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.COLD_CONTENT).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.COLD_CONTENT_ATI_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.COLD_CONTENT_ATI).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.COLD_CONTENT_ATI).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.MELT_RATE_ATI_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.MELT_RATE_ATI).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.MELT_RATE_ATI).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.LIQUID_WATER_CONTENT_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.LIQUID_WATER_CONTENT).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.LIQUID_WATER_CONTENT).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.SNOW_WATER_EQUIVALENT_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.SNOW_WATER_EQUIVALENT).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.SNOW_WATER_EQUIVALENT).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.WATER_CONTENT_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.WATER_CONTENT).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.WATER_CONTENT).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.WATER_POTENTIAL_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.WATER_POTENTIAL).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.WATER_POTENTIAL).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.AIR_PRESSURE_GRID)) {
                // AIR_PRESSURE and HUMIDITY exist as both GageType and GridType constants. In
                // these grid branches, the GridType ones are used for both the rename and the
                // description lookup.
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.AIR_PRESSURE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.AIR_PRESSURE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.HUMIDITY_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.HUMIDITY).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.HUMIDITY).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.WIND_SPEED_GRID)) {
                // WIND_SPEED_GRID goes with GridType.WIND_SPEED, with the underscore, unlike the
                // gage constant WINDSPEED.
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.WIND_SPEED).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.WIND_SPEED).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.ENERGY_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.ENERGY).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.ENERGY).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.ALBEDO_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.ALBEDO).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.ALBEDO).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.SNOW_DEPTH_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.SNOW_DEPTH).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.SNOW_DEPTH).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.FLOW_LENGTH_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.FLOW_LENGTH).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.FLOW_LENGTH).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.SLOPE_GRID)) {
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.SLOPE).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.SLOPE).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.PRECIPITATION_FREQUENCY_GRID)) {
                // PRECIPITATION_FREQUENCY_GRID is a separate event from PRECIPITATION_GRID and
                // passes its own GridType, so the two kinds of precipitation grid are renamed
                // under different type keys.
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.PRECIPITATION_FREQUENCY).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.PRECIPITATION_FREQUENCY).setDescription(
                                    (String) description.get());
                }
            } else if (event.matches(ModelEvent.ROUGHNESS_GRID)) {
                // ROUGHNESS_GRID is the last branch. An event that matched none of the branches
                // leaves rval at its initial value and falls through to the listener check below.
                rval = ModelRegistry.getGridManager().rename(
                        name, newName, 
                        GridType.ROUGHNESS).getName();
                if (description.isPresent()) {
                    ModelRegistry.getGrid(
                            rval, 
                            GridType.ROUGHNESS).setDescription(
                                    (String) description.get());
                }
            }
            // The listener is told only when the name comparator finds the kept name different
            // from the requested one, so the comparator decides what counts as unchanged. For
            // example, with name "A" and newName "B": if the store keeps "A", rval is "A", the
            // names differ and nameChanged("B", "A") runs; if it keeps "B", no call is made.
            if (listener != null && !DataComparators.nameComparator().equals(newName, rval)) {
                // The requested name comes first and the kept name second, the same order the
                // catch below uses, where the kept name is the original one.
                listener.nameChanged(newName, rval);
            }
            // The kept name is returned, and through call it also becomes the Callable's result.
            return rval;
        } catch (Throwable t) {
            // Any Throwable, including Errors and failures that occur after the rename was
            // applied, such as in a save or description step, is passed to ErrorProcessor here
            // instead of propagating.
            ErrorProcessor.notifyError(t);
            if (listener != null) {
                // On failure the listener receives (newName, name): the requested name against the
                // original one, in the same argument order as on the normal path.
                listener.nameChanged(newName, name);
            }
            // The original name is returned for every caught failure, however far the steps above
            // got before the throw.
            return name;
        }

    }

    /**
     * Call method for thread.
     */
    @Override
    public Object call() throws Exception {
        // call only delegates to perform, so submitting this task to an executor runs the same
        // rename. The future's value is the kept name, or the old name after a failure.
        return perform();
    }
}
