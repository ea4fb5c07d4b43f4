/*
 * Keeps one ResolvedSubbasin per element of the met model's snowmelt parameters and runs the
 * basin's canopy, snow, surface and loss models, plus the evapotranspiration model, over them.
 * syncSubbasins sizes the list to the snowmelt elements by position and then reapplies any stored
 * method names and time window, so those setters take effect whether they were called before or
 * after a resize. initializeRun readies subbasins and models. Each runSteps call runs the snowmelt
 * method on all subbasins, prepares the models, steps each subbasin and feeds it to the models,
 * then advances them. finishRun and clearState walk the same models in fixed orders, and output
 * and parameter queries go over the list in order.
 */
package hms.model.basin;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ParamRange;
import hms.model.NumericMethodParameter;
import hms.model.basin.canopy.CanopyModel;
import hms.model.basin.loss.LossModel;
import hms.model.basin.surface.SurfaceModel;
import hms.model.met.radiation.RadiationModel;
import hms.model.met.snow.SnowMethodType;
import hms.model.met.snow.SnowModel;
import hms.model.met.snow.SnowParameters;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  Collection of fully resolved subbasins.
 *
 */

public class SubbasinCollection {

    //the Basin in which these subbasins are contained
    Subbasin2 basin;

    //List to hold the subbasin objects in the current resolution.
    private List subbasins = new ArrayList();

    /**
     * Last method names and time window that were set, kept so syncSubbasins can push them to
     * subbasins it adds; a timeStep of 0 means no window is stored.
     */
    private String methodName;
    private String methodOption;
    private HecTime startTime;
    private HecTime endTime;
    private int timeStep = 0;

    /**
     * Cached by syncSubbasins from the met model; null before the first sync and after close.
     */
    SnowParameters snowParameters;

    protected SubbasinCollection(Subbasin2 basin) {
        this.basin = basin;
        snowParameters = null;
    }

    /**
     * Closes every subbasin, empties the list and drops the basin, after which any method that
     * reaches the basin throws NullPointerException.
     */
    public void close() {
        //destroy contents of subbasin collection
        Iterator iter = subbasins.iterator();
        while (iter.hasNext()) {
            ResolvedSubbasin element = (ResolvedSubbasin)iter.next();
            element.close();
            element = null;
        }
        subbasins.clear();
        basin = null;
        snowParameters = null;
    }

    private Subbasin2 getBasin() {
        return basin;
    }

    protected List getSubbasins() {
        return subbasins;
    }

    private List getSubbasinList() {
        // TODO: Get this from the Basin??
        return subbasins;
    }

    /**
     * Matches the list to the snowmelt elements by position. Extra subbasins are closed and
     * removed from the end, and missing ones are built from the element at their index, so 3
     * subbasins and 5 elements add subbasins for elements 3 and 4. Existing subbasins keep the
     * element they were built with.
     */
    protected void syncSubbasins() {
        // The cast requires the met model's snowmelt method to be a SnowParameters, or a
        // ClassCastException is thrown.
        snowParameters = (SnowParameters)basin.getMetModel().getSnowMeltMethod();
        List snowethods = snowParameters.getElements();
        int x = snowethods.size();
        List subbasinList = getSubbasinList();
        while (subbasinList.size() > x) {
            //  Total count greater that snowmelt element count, remove some
            int i = subbasinList.size() - 1;
            ((ResolvedSubbasin)subbasinList.get(i)).close();
            subbasinList.remove(i);
        }
        while (subbasinList.size() < x) {
            //  Total count less that snowmelt element count, add some
            hms.model.met.snow.SnowElement element = (hms.model.met.snow.SnowElement)snowethods.get(subbasinList.size());
            subbasinList.add(new ResolvedSubbasin(basin, element));
        }

        ParamRange gd = snowParameters.getChangeEvent();

        for (Iterator iter = subbasinList.iterator(); iter.hasNext();) {
            ResolvedSubbasin element = (ResolvedSubbasin)iter.next();
            hms.model.met.snow.SnowElement sne = element.getSnowElement();
            // Descriptions and change data are refreshed only while the basin is unlocked, though
            // a locked basin is still resized above. The three models are resolved again for each
            // subbasin, and the resolved loss model must be a LossMethod for the cast.
            if (!basin.isLocked()) {
                //  Update descriptions
                CanopyModel ic = basin.resolveCanopyModel(basin.getCanopyModel());
                SurfaceModel pt = basin.resolveSurfaceModel(basin.getSurfaceModel());
                LossModel lr = basin.resolveLossModel(basin.getLossModel());
                element.setModels(ic, sne.getDescription(), pt, (hms.model.basin.loss.LossMethod)lr);
                element.applyChange(gd, sne.getChangeData());
            }
        }

        //  Requires synced subbasins...
        if (methodName != null && methodOption != null)
            setMethodNames(methodName, methodOption);
        // Names and a window are reapplied only if they were stored earlier, with a timeStep of 0
        // counting as no window; both setters then store the same values again.
        if (startTime != null && endTime != null && timeStep != 0)
            setTimeWindow(startTime, endTime, timeStep);
    }

    /**
     * Reads one band card. Ignored records are skipped, an ElevationBand record starts a group
     * named by its value, and later records join that group. The first EndBand hands the group to
     * the first subbasin with that name, compared through StringComparators. Parsing stops there,
     * so later records are never read, and a group with no matching subbasin is dropped. Card
     * names are matched ignoring case, and every path returns 0.
     */
    protected int parseElevationBands(List b) {
        //  this is for elevation band elements only
        int size = b.size();
        List elevationBands = null;
        String subbasinName = "";
        //  looking for value of first card, data type was ahead of this card
        for (int i = 0; i < size; i++) {
            PropertyEntry record = (PropertyEntry)b.get(i);
            if (!record.ignored) {
                if (record.name.compareToIgnoreCase("ElevationBand") == 0) {
                    subbasinName = record.value;
                    // A second ElevationBand before an EndBand starts a fresh group and discards
                    // the records gathered so far.
                    elevationBands = new ArrayList(20);
                    elevationBands.add(record);
                }
                else if (record.name.compareToIgnoreCase("EndBand") == 0) {
                    // Any non-ignored record, EndBand or other, that comes before the first
                    // ElevationBand throws here or in the branch below.
                    if (elevationBands == null) {
                        throw new IllegalStateException("Parameter set list must not be null");
                    }
                    elevationBands.add(record);
                    //  we should have a complete card
                    //  compare subbasin names.  If subbasin names are equal, we have a snowmelt element for this subbasin
                    Iterator subs = subbasins.iterator();
                    while (subs.hasNext()) {
                        ResolvedSubbasin element = (ResolvedSubbasin)subs.next();
                        if (hms.model.data.StringComparators.getInstance().equals(element.getName(), subbasinName)) {
                            element.setElevationBands(elevationBands);
                            return 0;
                        }
                    }
                    return 0;
                }
                else {
                    // some other card
                    if (elevationBands == null) {
                        throw new IllegalStateException("Parameter set list must not be null");
                    }
                    elevationBands.add(record);
                }
            }
        }
        return 0;
    }

    /**
     * Subbasins are initialized before the basin models, and all four models finish
     * initializeModel before any initializeState runs; the evapotranspiration model gets only
     * initializeState here.
     */
    public void initializeRun() {
        //  initialize subbasin elements
        List subbasinList = getSubbasinList();
        for (Iterator iter = subbasinList.iterator(); iter.hasNext();) {
            ((ResolvedSubbasin)iter.next()).initializeRun();
        }
        //  initialize basin models
        Subbasin2 currentBasin = getBasin();
        currentBasin.getMetModel().initialize();
        CanopyModel canopy = currentBasin.getCanopyModel();
        SnowModel snow = currentBasin.getSnowModel();
        SurfaceModel groundwater = currentBasin.getSurfaceModel();
        LossModel lossAndRouting = currentBasin.getLossModel();

        // Initialize models.
        canopy.initializeModel();
        snow.initializeModel();
        groundwater.initializeModel();
        lossAndRouting.initializeModel();

        // 2nd phase
        getEtModel().initializeState();
        canopy.initializeState();
        snow.initializeState();
        groundwater.initializeState();
        lossAndRouting.initializeState();
    }

    public void setEnabledAll(boolean b) {
        Iterator iter = subbasins.iterator();
        while (iter.hasNext())
            ((ResolvedSubbasin)iter.next()).setEnabled(b);
    }

    public void updateAll(hms.model.project.Project project, ParamRange gd) {
        Iterator iter = getSubbasins().iterator();
        while (iter.hasNext())
            ((ResolvedSubbasin)iter.next()).update(project, gd);
    }

    /**
     * Runs the closing pass in a fixed order: the alternate and main radiation cleanup,
     * evapotranspiration cleanup, model finishRun, each subbasin's applyOutput, a prepareStep on
     * every model, each model's finishElement for every subbasin, and then advance.
     */
    public void finishRun() {
        //  cleanup radiation models
        getRadiationModelAlt().cleanup();
        getRadiationModel().cleanup();
        //  cleanup basin models
        getEtModel().cleanup();
        CanopyModel canopy = basin.getCanopyModel();
        SnowModel snow = basin.getSnowModel();
        SurfaceModel groundwater = basin.getSurfaceModel();
        LossModel lossAndRouting = basin.getLossModel();
        // Compute Step Pre
        canopy.finishRun();
        snow.finishRun();
        groundwater.finishRun();
        lossAndRouting.finishRun();
        // Apply Output
        Iterator iter = subbasins.iterator();
        while (iter.hasNext()) {
            ResolvedSubbasin element = (ResolvedSubbasin)iter.next();
            element.applyOutput();
        }
        // Compute Step Post
        getEtModel().prepareStep();
        canopy.prepareStep();
        snow.prepareStep();
        groundwater.prepareStep();
        lossAndRouting.prepareStep();

        // Apply current margin
        Iterator elements = subbasins.iterator();
        while (elements.hasNext()) {
            ResolvedSubbasin element = (ResolvedSubbasin)elements.next();
            canopy.finishElement(element);
            snow.finishElement(element);
            groundwater.finishElement(element);
            lossAndRouting.finishElement(element);
        }

        // Advance Past
        getEtModel().advance();
        canopy.advance();
        snow.advance();
        groundwater.advance();
        lossAndRouting.advance();
    }

    public void setCurrentTime(HecTime currentTime) {
        getMet().setCurrentTime(currentTime);
    }

    public void writeAll(PrintWriter pw) {
        Iterator iter = subbasins.iterator();
        while (iter.hasNext())
            ((ResolvedSubbasin)iter.next()).write(pw);
    }

    private hms.model.met.MeteorologicModel getMet() {
        return this.basin.getMetModel();
    }

    private RadiationModel getRadiationModel() {
        return getMet().getRadiation();
    }

    private RadiationModel getRadiationModelAlt() {
        return getMet().getAltRadiation();
    }

    private hms.model.met.evapotranspiration.EvapotranspirationModel getEtModel() {
        return getMet().getEvapotranspiration();
    }

    /**
     * Hands the whole subbasin list to the snowmelt method in one call; runSteps passes its time
     * step in the flags position.
     */
    private int runMetStep(int st, HecTime gd, int flags) {
        return this.basin.getMetModel().getSnowMeltMethod().computeStep(this.subbasins, st, gd, flags);
    }

    /**
     * A negative snowmelt status returns before any model is prepared. A negative subbasin status
     * returns at once, after earlier subbasins were applied to the models but with advanceModels
     * skipped. Otherwise the last subbasin's status is returned, or the snowmelt status when the
     * list is empty.
     */
    protected int runSteps(int startTime, HecTime currentTime, int timeStep, double previousDepth) {
        int status;
        status = runMetStep(startTime, currentTime, timeStep);
        if (status < 0)
            return status;

        //  prepare all basin models for the step
        prepareStep();

        Iterator it = subbasins.iterator();
        while (it.hasNext()) {
            ResolvedSubbasin element = (ResolvedSubbasin)it.next();
            status = element.runStep(startTime, currentTime, timeStep, previousDepth);
            if (status < 0)
                return status;

            applyToModels(element);

            //  allow other threads and processes a chance to run before starting the next time step.
            Thread.yield();
        }
        advanceModels(startTime, currentTime, timeStep);

        return status;
    }

    /**
     * Each subbasin also gets the basin name; the values are stored afterwards so syncSubbasins
     * can repeat them.
     */
    protected void setMethodNames(String method, String variant) {
        Iterator iter = subbasins.iterator();
        while (iter.hasNext()) {
            ((ResolvedSubbasin)iter.next()).setMethodNames(method, basin.getName(), variant);
        }
        this.methodName = method;
        this.methodOption = variant;
    }

    /**
     * The stored window is reapplied by syncSubbasins only while timeStep is non-zero.
     */
    protected void setTimeWindow(HecTime startTime, HecTime endTime, int timeStep) {
        Iterator iter = subbasins.iterator();
        while (iter.hasNext()) {
            ((ResolvedSubbasin)iter.next()).setTimeWindow(startTime, endTime, timeStep);
        }
        this.startTime = new HecTime(startTime);
        this.endTime = new HecTime(endTime);
        this.timeStep = timeStep;
    }

    /**
     * Subbasins are cleared first, then the evapotranspiration model and the four basin models.
     */
    protected void clearState() {
        Iterator iter = subbasins.iterator();
        while (iter.hasNext()) {
            ((ResolvedSubbasin)iter.next()).clearState();
        }
        getEtModel().clearState();
        basin.getCanopyModel().clearState();
        basin.getSnowModel().clearState();
        basin.getSurfaceModel().clearState();
        basin.getLossModel().clearState();
    }

    /**
     * The catch around the evapotranspiration call also absorbs a NullPointerException raised
     * inside that model's own prepareStep; applyToModels and advanceModels are guarded the same
     * way.
     */
    private void prepareStep() {
        try {
            getEtModel().prepareStep();
        }
        catch (NullPointerException npe) {
            //  a missing evapotranspiration model is ignored
        }
        basin.getCanopyModel().prepareStep();
        basin.getSnowModel().prepareStep();
        basin.getSurfaceModel().prepareStep();
        basin.getLossModel().prepareStep();
    }

    /**
     * Passes one subbasin to computeElement on each model, evapotranspiration first and then in
     * the same order as prepareStep.
     */
    private void applyToModels(ResolvedSubbasin element) {
        try {
            getEtModel().computeElement(element);
        }
        catch (NullPointerException npe) {
            //  a missing evapotranspiration model is ignored
        }
        basin.getCanopyModel().computeElement(element);
        basin.getSnowModel().computeElement(element);
        basin.getSurfaceModel().computeElement(element);
        basin.getLossModel().computeElement(element);
    }

    /**
     * Only the loss model also receives the current time and time step; runSteps passes its start
     * time as endStep.
     */
    private void advanceModels(int endStep, HecTime currentTime, int timeStep) {
        try {
            getEtModel().advanceStep(endStep);
        }
        catch (NullPointerException npe) {
            //  a missing evapotranspiration model is ignored
        }
        basin.getCanopyModel().advanceStep(endStep);
        basin.getSnowModel().advanceStep(endStep);
        basin.getSurfaceModel().advanceStep(endStep);
        basin.getLossModel().advanceStep(endStep, currentTime, timeStep);
    }

    /**
     * Builds a new list on each call by joining each subbasin's outputs in list order; the second
     * and third collectors do the same.
     */
    protected List collectFirstOutputs() {
        List outputList = new ArrayList();
        for (Iterator iterator = subbasins.iterator(); iterator.hasNext();)
            outputList.addAll(((ResolvedSubbasin)iterator.next()).getFirstOutputs());
        return outputList;
    }

    protected List collectSecondOutputs() {
        List outputList = new ArrayList();
        for (Iterator iterator = subbasins.iterator(); iterator.hasNext();)
            outputList.addAll(((ResolvedSubbasin)iterator.next()).getSecondOutputs());
        return outputList;
    }

    protected List collectThirdOutputs() {
        List outputList = new ArrayList();
        for (Iterator iterator = subbasins.iterator(); iterator.hasNext();)
            outputList.addAll(((ResolvedSubbasin)iterator.next()).getThirdOutputs());
        return outputList;
    }

    protected void setParameter(NumericMethodParameter nmp, boolean unitConvert) {
        for (Iterator iterator = subbasins.iterator(); iterator.hasNext();) {
            ((ResolvedSubbasin)iterator.next()).setParameter(nmp, unitConvert);
        }
    }

    /**
     * Adds up each subbasin's count for the parameter; an empty collection gives 0.
     */
    protected int sumParameter(NumericMethodParameter nmp, HecDouble reach) {
        int sum = 0;
        for (Iterator iterator = subbasins.iterator(); iterator.hasNext();) {
            sum += ((ResolvedSubbasin)iterator.next()).countParameter(nmp, reach);
        }
        return sum;
    }

    /**
     * Takes the parameter from the first subbasin whose method id matches; with no match, a newly
     * constructed ParamRange is returned.
     */
    public ParamRange getParameter(NumericMethodParameter p) {
        ParamRange result = new ParamRange();

        int methodID = p.getMethodId();

        for (Iterator iterator = subbasins.iterator(); iterator.hasNext();) {
            ResolvedSubbasin element = (ResolvedSubbasin)iterator.next();
            if (element.getMethodId() == methodID) {
                result = element.getParameter(p);
                break;
            }
        }

        return result;
    }

    /**
     * Same first-match search, but with no match it returns null.
     */
    public hms.model.ModelResult getParameterRecord(NumericMethodParameter p) {
        hms.model.ModelResult result = null;

        int methodID = p.getMethodId();

        for (Iterator iterator = subbasins.iterator(); iterator.hasNext();) {
            ResolvedSubbasin element = (ResolvedSubbasin)iterator.next();
            if (element.getMethodId() == methodID) {
                result = element.getParameterRecord(p);
                break;
            }
        }

        return result;
    }

    /**
     * Returns every subbasin's first outputs when the current snowmelt method type equals the
     * given category, and an empty list otherwise.
     */
    public List getSubbasinsFor(hms.model.ModelCategory subbasinMethod) {
        List subbasinList = new ArrayList();
        // TODO: Support multiple method categories
        if (getSnowMethod().equals(subbasinMethod))
            for (Iterator iterator = subbasins.iterator(); iterator.hasNext();)
                subbasinList.addAll(((ResolvedSubbasin)iterator.next()).getFirstOutputs());
        return subbasinList;
    }

    private SnowMethodType getSnowMethod() {
        return basin.getMetModel().getSnowMeltMethod().getMethodType();
    }

    /**
     * Null until syncSubbasins has run, and again after close.
     */
    protected SnowParameters getSnowData() {
        return snowParameters;
    }

}
