/*
 * Keeps one ElementBand per element listed in the subbasin's routing settings and fans each
 * simulation phase out to them. refresh resizes the band list and gives each band copies of the
 * subbasin's storage, surface and loss components. The subbasin's four shared components then
 * collect per-band totals during a step. A step runs beginStep, then computeStep, which prepares
 * the bands, clears the totals, computes and adds each band and then ends the step; finishRun
 * closes the run. Source names and the time window are remembered so that bands created by a later
 * refresh receive them too.
 */
package hms.model.basin;

import hec.heclib.util.HecDouble;

import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.model.Attribute2;
import hms.model.Model;
import hms.model.Parameter2;
import hms.model.TimeStep;
import hms.model.basin.storage.StorageComponent;
import hms.model.basin.loss.LossComponent;
import hms.model.basin.loss.LossState;
import hms.model.basin.routing.BasinElementSettings;
import hms.model.basin.routing.ElementItem;
import hms.model.basin.routing.RoutingComponent;
import hms.model.basin.surface.SurfaceComponent;
import hms.model.input.InputData;
import hms.model.data.DataComparators;
import hms.model.met.MetStore;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class BandContainer {
    /**
     * Owning subbasin; dispose sets it to null, so no other method may be called afterward.
     */
    Subbasin2 model;
    /**
     * Routing component cast to its settings type by refresh; null until the first refresh and
     * again after dispose.
     */
    BasinElementSettings bandSetting;
    private static final Logger logger = Logger.getLogger(BandContainer.class.getName());
    private final List<ElementBand> bands = new ArrayList();
    /**
     * Last values given to setSourceNames; refresh replays them only when both are non-null.
     */
    private String sourceName;
    private String variableName;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    /**
     * Zero means no time window has been set; refresh replays the window only when both times are
     * non-null and this is non-zero.
     */
    private int timeInterval = 0;

    protected BandContainer(Subbasin2 aModel) {
        this.model = aModel;
        this.bandSetting = null;
    }

    /**
     * Disposes every band before clearing the list, then drops the subbasin and settings
     * references.
     */
    public void dispose() {
        for (ElementBand band : this.bands) {
            band.dispose();
        }
        this.bands.clear();
        this.model = null;
        this.bandSetting = null;
    }

    private Subbasin2 getModel() {
        return this.model;
    }

    protected List<ElementBand> getBands() {
        return this.bands;
    }

    private List<ElementBand> bandList() {
        return this.bands;
    }

    /**
     * The subbasin's routing component must be a BasinElementSettings, or the cast throws
     * ClassCastException.
     */
    protected void refresh() {
        this.bandSetting = (BasinElementSettings)this.model.getRoutingComponent();
        List elementData = this.bandSetting.getElements();
        int count = elementData.size();
        List<ElementBand> bandList = this.bandList();
        // Only the count is matched. Surplus bands are disposed and removed from the end, and
        // existing bands keep the element item they were built with. For example, 5 bands and 3
        // elements leaves bands 0 to 2, while 4 bands and 6 elements adds bands built from
        // elements 4 and 5.
        while (bandList.size() > count) {
            int i = bandList.size() - 1;
            bandList.get(i).dispose();
            bandList.remove(i);
        }
        while (bandList.size() < count) {
            int i = bandList.size();
            ElementItem elementInfo = (ElementItem)elementData.get(i);
            ElementBand band = new ElementBand(this.model, elementInfo);
            bandList.add(band);
        }
        ParamRange elevation_units = this.bandSetting.getElevationUnits();
        for (ElementBand band : bandList) {
            ElementItem elementInfo = band.getElementItem();
            // A locked subbasin leaves each band's components and elevation as they were.
            if (this.model.isLocked()) continue;
            StorageComponent sc = this.model.copyStorage(this.model.getStorageComponent());
            SurfaceComponent se = this.model.copySurface(this.model.getSurfaceComponent());
            LossComponent lr = this.model.copyLoss(this.model.getLossComponent());
            // The copied loss component is passed on as a LossState, so copyLoss must return an
            // object of that type or the cast throws.
            band.setComponents(sc, elementInfo.routingFor(band), se, (LossState)lr);
            band.setElevation(elevation_units, elementInfo.getElevation());
        }
        // Replays the remembered settings so that bands added above get the same source names and
        // time window as older ones.
        if (this.sourceName != null && this.variableName != null) {
            this.setSourceNames(this.sourceName, this.variableName);
        }
        if (this.startTime != null && this.endTime != null && this.timeInterval != 0) {
            this.setTimeWindow(this.startTime, this.endTime, this.timeInterval);
        }
    }

    /**
     * Entries arrive as a flat list. An ElevationBand entry starts a new set named by its value,
     * later entries join that set, and EndBand closes it and applies it to the first band whose
     * name matches. Processing stops at the first EndBand whether or not a band matched, so later
     * sets in the list are not read. Ignored entries are skipped, and any other entry before an
     * ElevationBand throws IllegalStateException. The result is always 0.
     */
    protected int applyBandParameters(List<PropertyEntry> prmlist) {
        List<PropertyEntry> parmset = null;
        String elementName = "";
        for (PropertyEntry r : prmlist) {
            if (r.ignored) continue;
            if (r.name.compareToIgnoreCase("ElevationBand") == 0) {
                elementName = r.value;
                parmset = new ArrayList(20);
                parmset.add(r);
                continue;
            }
            if (r.name.compareToIgnoreCase("EndBand") == 0) {
                if (parmset == null) {
                    throw new IllegalStateException("Parameter set list must not be null");
                }
                parmset.add(r);
                for (ElementBand band : this.bands) {
                    if (!DataComparators.nameMatcher().equals(band.getName(), elementName)) continue;
                    band.applyParameters(parmset);
                    return 0;
                }
                return 0;
            }
            if (parmset == null) {
                throw new IllegalStateException("Parameter set list must not be null");
            }
            parmset.add(r);
        }
        return 0;
    }

    /**
     * Band states are reset first, then the met store; then the subbasin's four components are
     * initialized and their results cleared.
     */
    public void resetState() {
        for (ElementBand band : this.bandList()) {
            band.resetState();
        }
        Subbasin2 m = this.getModel();
        MetStore ms = m.getMetStore();
        ms.reset();
        StorageComponent sc = m.getStorageComponent();
        RoutingComponent rc = m.getRoutingComponent();
        SurfaceComponent se = m.getSurfaceComponent();
        LossComponent lr = m.getLossComponent();
        sc.initializeState();
        rc.initializeState();
        se.initializeState();
        lr.initializeState();
        sc.resetResults();
        rc.resetResults();
        se.resetResults();
        lr.resetResults();
    }

    public void setActive(boolean state) {
        for (ElementBand band : this.bands) {
            band.setActive(state);
        }
    }

    public void processInput(InputData data, ParamRange units) {
        List<ElementBand> elements = this.getBands();
        for (ElementBand band : elements) {
            band.processInput(data, units);
        }
    }

    /**
     * Order matters: components enter initialization, every band begins its step, and the totals
     * are cleared and refilled from each band. Only then do the components end initialization, so
     * the totals reflect the bands' starting values for this step.
     */
    public void beginStep(TimeStep tw) {
        StorageComponent storage = this.model.getStorageComponent();
        RoutingComponent routing = this.model.getRoutingComponent();
        SurfaceComponent surface = this.model.getSurfaceComponent();
        LossComponent lossrate = this.model.getLossComponent();
        storage.beginInitialization(tw);
        routing.beginInitialization(tw);
        surface.beginInitialization(tw);
        lossrate.beginInitialization(tw);
        for (ElementBand band : this.bands) {
            band.beginStep(tw);
        }
        storage.clearBandTotals();
        routing.clearBandTotals();
        surface.clearBandTotals();
        lossrate.clearBandTotals();
        for (ElementBand band : this.bands) {
            storage.addInitialBand(band);
            routing.addInitialBand(band);
            surface.addInitialBand(band);
            lossrate.addInitialBand(band);
        }
        storage.endInitialization(tw);
        routing.endInitialization(tw);
        surface.endInitialization(tw);
        lossrate.endInitialization(tw);
    }

    /**
     * Advances only the subbasin's met store to the given step; the bands are not touched here.
     */
    public void applyStepUpdate(TimeStep tw) {
        MetStore ms = this.getMetStore();
        ms.update(tw);
    }

    public void writeState(PrintWriter w) {
        for (ElementBand band : this.bands) {
            band.writeState(w);
        }
    }

    private MetStore getMetStore() {
        return this.model.getMetStore();
    }

    /**
     * Lets the routing component prepare all bands for the step; a negative result makes
     * computeStep stop before any band is computed.
     */
    private int checkPrecipitation(TimeStep tw) {
        RoutingComponent routing = this.model.getRoutingComponent();
        return routing.prepareBands(this.bands, tw);
    }

    /**
     * A negative status from preparation or from any band is returned at once. Later bands are
     * then skipped and commitStep does not run, so the components never end the time step and
     * their totals hold only the bands finished so far. Otherwise the last band's status is
     * returned, or the preparation status when there are no bands.
     */
    protected int computeStep(TimeStep tw, double methodTimeStep) {
        int status = this.checkPrecipitation(tw);
        if (status < 0) {
            return status;
        }
        this.prepareStep();
        for (ElementBand band : this.bands) {
            status = band.computeStep(tw, methodTimeStep);
            if (status < 0) {
                return status;
            }
            this.notifyBand(band);
            // Gives other threads a chance to run between bands.
            Thread.yield();
        }
        this.commitStep(tw);
        return status;
    }

    protected void setSourceNames(String aSourceName, String aVariableName) {
        for (ElementBand band : this.bands) {
            // Each band also receives the subbasin's name along with the two given names.
            band.setSourceNames(aSourceName, this.model.getName(), aVariableName);
        }
        this.sourceName = aSourceName;
        this.variableName = aVariableName;
    }

    protected void setTimeWindow(LocalDateTime aStartTime, LocalDateTime aEndTime, int aTimeInterval) {
        for (ElementBand band : this.bands) {
            band.setTimeWindow(aStartTime, aEndTime, aTimeInterval);
        }
        this.startTime = aStartTime;
        this.endTime = aEndTime;
        this.timeInterval = aTimeInterval;
    }

    /**
     * Bands finish first, then the four shared components.
     */
    protected void finishRun() {
        for (ElementBand band : this.bands) {
            band.finishRun();
        }
        this.model.getStorageComponent().finishRun();
        this.model.getRoutingComponent().finishRun();
        this.model.getSurfaceComponent().finishRun();
        this.model.getLossComponent().finishRun();
    }

    private void prepareStep() {
        this.model.getStorageComponent().clearBandTotals();
        this.model.getRoutingComponent().clearBandTotals();
        this.model.getSurfaceComponent().clearBandTotals();
        this.model.getLossComponent().clearBandTotals();
    }

    private void notifyBand(ElementBand band) {
        this.model.getStorageComponent().addBand(band);
        this.model.getRoutingComponent().addBand(band);
        this.model.getSurfaceComponent().addBand(band);
        this.model.getLossComponent().addBand(band);
    }

    private void commitStep(TimeStep tw) {
        this.model.getStorageComponent().endTimeStep(tw);
        this.model.getRoutingComponent().endTimeStep(tw);
        this.model.getSurfaceComponent().endTimeStep(tw);
        this.model.getLossComponent().endTimeStep(tw);
    }

    /**
     * Builds a new list that concatenates the bands' results in band order; the same holds for
     * collectSeries and collectOutputs.
     */
    protected List<Attribute2> collectVariables() {
        ArrayList<Attribute2> list = new ArrayList<Attribute2>();
        for (ElementBand band : this.bands) {
            list.addAll(band.getVariables());
        }
        return list;
    }

    protected List<Parameter2<?>> collectSeries() {
        ArrayList<Parameter2<?>> seriesList = new ArrayList<Parameter2<?>>();
        for (ElementBand band : this.bands) {
            seriesList.addAll(band.getSeries());
        }
        return seriesList;
    }

    protected List<Attribute2> collectOutputs() {
        ArrayList<Attribute2> outputList = new ArrayList<Attribute2>();
        for (ElementBand band : this.bands) {
            outputList.addAll(band.getOutputs());
        }
        return outputList;
    }

    protected void setVariable(Attribute2 ap, boolean value) {
        for (ElementBand band : this.bands) {
            band.setVariable(ap, value);
        }
    }

    /**
     * Passes the value to every band and returns the sum of their statuses; for example, band
     * results 0, -1 and 0 give -1.
     */
    protected int addValue(Parameter2<?> ap, HecDouble value) {
        int status = 0;
        for (ElementBand band : this.bands) {
            status += band.addValue(ap, value);
        }
        return status;
    }

    /**
     * Asks the first band whose id equals the attribute's element id; returns null when no band
     * matches.
     */
    public Model lookupSeries(Attribute2 eas) {
        Model result = null;
        int recordId = eas.getElementId();
        for (ElementBand band : this.bands) {
            if (band.getId() != recordId) continue;
            result = band.lookupSeries(eas);
            break;
        }
        return result;
    }
}
