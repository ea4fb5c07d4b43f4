/*
 * Builds and keeps the handlers a subbasin uses for storage, surface, loss, routing and baseflow,
 * choosing each class from the type its component or parameters report. Storage, surface and loss
 * handlers are reused when the type is unchanged, and storage and surface handlers also when the
 * new type is the gridded variant of the existing plain method. Any other change disposes and
 * rebuilds them, while routing and baseflow handlers are rebuilt on every update. beginTimeStep
 * resets the handler states and hands the components to the SolverStep, which routeTimeStep then
 * runs after converting baseflow and percolation.
 */
package hms.model.basin;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.base.element.ElementDefinition;
import hms.model.TimeStep;
import hms.model.basin.baseflow.BaseflowHandler;
import hms.model.basin.baseflow.BaseflowParameters;
import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.baseflow.InterflowBaseflow;
import hms.model.basin.baseflow.LinearBaseflow;
import hms.model.basin.storage.DynamicStorage;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.storage.NoStorage;
import hms.model.basin.storage.SimpleStorage;
import hms.model.basin.storage.StorageComponent;
import hms.model.basin.storage.StorageHandler;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.loss.DeficitConstantLoss;
import hms.model.basin.loss.ExponentialLoss;
import hms.model.basin.loss.GreenAmptLoss;
import hms.model.basin.loss.InitialConstantLoss;
import hms.model.basin.loss.LayeredGreenAmptLoss;
import hms.model.basin.loss.LossComponent;
import hms.model.basin.loss.LossHandler;
import hms.model.basin.loss.LossState;
import hms.model.basin.loss.ScsLoss;
import hms.model.basin.loss.SoilMoistureLoss;
import hms.model.basin.routing.NoRouting;
import hms.model.basin.routing.RoutingComponent;
import hms.model.basin.routing.RoutingHandler;
import hms.model.basin.routing.RoutingState;
import hms.model.basin.surface.DynamicSurface;
import hms.model.basin.surface.ElementSurface;
import hms.model.basin.surface.NoSurface;
import hms.model.basin.surface.SimpleSurface;
import hms.model.basin.surface.SurfaceComponent;
import hms.model.basin.surface.SurfaceDistribution;
import hms.model.basin.surface.SurfaceHandler;
import hms.model.basin.surface.SurfaceMethod;

public class SubbasinModel extends SubbasinBase {
    /**
     * Solver that routeTimeStep runs for the impervious part; beginTimeStep initializes it with
     * the current components.
     */
    private final SolverStep stepper = new SolverStep(this);
    private StorageHandler storageMethod;
    private RoutingHandler routingMethod;
    private SurfaceHandler surfaceMethod;
    private LossHandler lossMethod;
    private BaseflowHandler baseflowMethod;
    /**
     * A positive value makes routeTimeStep run the impervious computation; the pervious share is
     * taken as one minus this value.
     */
    private double imperviousFraction;
    /**
     * Read by routeTimeStep and spread over the impervious area.
     */
    private double pondedDepth;
    private double percolation;
    private double interflow;
    private double storageDepth;
    private double outflowRate;
    private double evaporation;
    private double channelStorage;
    private double tempStorage;
    private double pendingFlow;
    private double routedFlow;
    private double lagFlow;
    private double reservoirVolume;
    private double bankStorage;
    private double groundwaterDepth;
    private double loss;
    private double excessRate;
    /**
     * Recreated at every beginTimeStep.
     */
    private TimeStepWeights timeWeights;

    public SubbasinModel(ElementDefinition item) {
        super(item);
        this.storageMethod = null;
        this.routingMethod = null;
        this.surfaceMethod = null;
        this.lossMethod = null;
        this.baseflowMethod = null;
    }

    /**
     * Returns the status of initializing the kept or new handler with the component. An unknown
     * type is first reported to the display list and then thrown as IllegalArgumentException.
     */
    @Override
    public int updateStorageHandler(StorageComponent storage) {
        super.updateStorageHandler(storage);
        GriddingMode lm = storage.getMethodType();
        // A gridded simple method can keep an existing simple handler
        if (this.storageMethod != null && !this.storageMethod.getMethodType().equals(lm)) {
            // For example, DYNAMIC followed by SIMPLE disposes the old handler, while SIMPLE
            // followed by GRIDDED_SIMPLE keeps it.
            if (!lm.equals(GriddingMode.GRIDDED_SIMPLE) || !this.storageMethod.getMethodType().equals(GriddingMode.SIMPLE)) {
                this.storageMethod.dispose();
                this.storageMethod = null;
            }
        }
        if (this.storageMethod == null) {
            switch (lm) {
                case NONE: {
                    this.storageMethod = new NoStorage(this);
                    break;
                }
                case SIMPLE: {
                    this.storageMethod = new SimpleStorage(this);
                    break;
                }
                case GRIDDED_SIMPLE: {
                    this.storageMethod = new SimpleStorage(this);
                    break;
                }
                case DYNAMIC: {
                    this.storageMethod = new DynamicStorage(this);
                    break;
                }
                default: {
                    Object[] args = new Object[]{lm.toString()};
                    ErrorProcessor.notifyError(44855, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new IllegalArgumentException(ErrorProcessor.getMessage(44855, args));
                }
            }
        }
        return this.storageMethod.initialize(storage);
    }

    /**
     * Keeps the existing handler when its type is unchanged, when SIMPLE is followed by
     * GRIDDED_SIMPLE, or when DYNAMIC is followed by GRIDDED_DYNAMIC. The plain and gridded
     * variants share SimpleSurface or DynamicSurface. Any other change disposes the old handler
     * first, and an unknown type is reported and then thrown.
     */
    @Override
    public int updateSurfaceHandler(SurfaceComponent surface) {
        super.updateSurfaceHandler(surface);
        SurfaceMethod st = surface.getSurfaceType();
        if (this.surfaceMethod != null && !this.surfaceMethod.getSurfaceType().equals(st) && (!st.equals(SurfaceMethod.GRIDDED_SIMPLE) || !this.surfaceMethod.getSurfaceType().equals(SurfaceMethod.SIMPLE)) && (!st.equals(SurfaceMethod.GRIDDED_DYNAMIC) || !this.surfaceMethod.getSurfaceType().equals(SurfaceMethod.DYNAMIC))) {
            this.surfaceMethod.dispose();
            this.surfaceMethod = null;
        }
        if (this.surfaceMethod == null) {
            switch (st) {
                case NONE: {
                    this.surfaceMethod = new NoSurface(this);
                    break;
                }
                case SIMPLE: {
                    this.surfaceMethod = new SimpleSurface(this);
                    break;
                }
                case GRIDDED_SIMPLE: {
                    this.surfaceMethod = new SimpleSurface(this);
                    break;
                }
                case DYNAMIC: {
                    this.surfaceMethod = new DynamicSurface(this);
                    break;
                }
                case GRIDDED_DYNAMIC: {
                    this.surfaceMethod = new DynamicSurface(this);
                    break;
                }
                default: {
                    Object[] args = new Object[]{st.toString()};
                    ErrorProcessor.notifyError(44856, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new IllegalArgumentException(ErrorProcessor.getMessage(44856, args));
                }
            }
        }
        return this.surfaceMethod.initialize(surface, true);
    }

    public LossHandler getLossMethod() {
        return this.lossMethod;
    }

    /**
     * Any change of loss type disposes the old handler and builds a new one, including a change
     * between a plain and a gridded variant. Gridded variants use the same classes as their plain
     * ones.
     */
    @Override
    public int updateLossHandler(LossComponent component) {
        super.updateLossHandler(component);
        LossMethodType m = component.getLossType();
        if (this.lossMethod != null && !this.lossMethod.getLossType().equals(m)) {
            this.lossMethod.dispose();
            this.lossMethod = null;
        }
        if (this.lossMethod == null) {
            switch (m) {
                case LOSS_RATE_NONE: {
                    // With no loss method, the base LossHandler is used with a null second
                    // argument.
                    this.lossMethod = new LossHandler(this, null);
                    break;
                }
                case EXPONENTIAL: {
                    this.lossMethod = new ExponentialLoss(this);
                    break;
                }
                case SCS_LOSS: {
                    this.lossMethod = new ScsLoss(this);
                    break;
                }
                case GRIDDED_SCS_LOSS: {
                    this.lossMethod = new ScsLoss(this);
                    break;
                }
                case GREEN_AMPT: {
                    this.lossMethod = new GreenAmptLoss(this);
                    break;
                }
                case GRIDDED_GREEN_AMPT: {
                    this.lossMethod = new GreenAmptLoss(this);
                    break;
                }
                case LAYERED_GREEN_AMPT: {
                    this.lossMethod = new LayeredGreenAmptLoss(this);
                    break;
                }
                case SOIL_MOISTURE_ACCOUNT: {
                    this.lossMethod = new SoilMoistureLoss(this);
                    break;
                }
                case GRIDDED_SOIL_MOISTURE_ACCOUNT: {
                    this.lossMethod = new SoilMoistureLoss(this);
                    break;
                }
                case DEFICIT_CONSTANT: {
                    this.lossMethod = new DeficitConstantLoss(this);
                    break;
                }
                case GRIDDED_DEFICIT_CONSTANT: {
                    this.lossMethod = new DeficitConstantLoss(this);
                    break;
                }
                case INITIAL_CONSTANT: {
                    this.lossMethod = new InitialConstantLoss(this);
                    break;
                }
                default: {
                    Object[] args = new Object[]{m.toString()};
                    ErrorProcessor.notifyError(44850, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new IllegalArgumentException(ErrorProcessor.getMessage(44850, args));
                }
            }
        }
        return this.lossMethod.initialize(component);
    }

    /**
     * The factory picks the handler class, and a new handler is created and initialized on every
     * call, replacing the previous one.
     */
    @Override
    public void updateRoutingHandler(RoutingComponent routing) {
        super.updateRoutingHandler(routing);
        this.routingMethod = RoutingHandler.create(routing, this);
        this.routingMethod.initialize(routing);
    }

    /**
     * A new handler is built and initialized on every call, so the previous one is replaced, not
     * reused; an unknown type is reported by display name and then thrown.
     */
    @Override
    public void updateBaseflowHandler(BaseflowParameters parameters) {
        BaseflowMethod m = parameters.getBaseflowType();
        switch (m) {
            // All of these types share LinearBaseflow; every case passes the parameters to
            // initialize.
            case BASEFLOW_NONE:
            case BOUNDED_RECESSION:
            case LINEAR_RESERVOIR:
            case MONTHLY_CONSTANT:
            case NL_BOUSSINESQ:
            case RECESSION: {
                this.baseflowMethod = new LinearBaseflow(this);
                this.baseflowMethod.initialize(parameters);
                break;
            }
            case MESH_LINEAR_RESERVOIR_INTERFLOW: {
                this.baseflowMethod = new InterflowBaseflow(this);
                this.baseflowMethod.initialize(parameters);
                break;
            }
            default: {
                Object[] args = new Object[]{m.getDisplayName()};
                ErrorProcessor.notifyError(44860, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new IllegalArgumentException(ErrorProcessor.getMessage(44860, args));
            }
        }
    }

    /**
     * Requires updateBaseflowHandler to have run, since the handler is read without a null check.
     */
    @Override
    public double getBaseflowRate() {
        return this.baseflowMethod.getBaseflow();
    }

    /**
     * The weight goes to computeWeights, which treats it as a step length in seconds. Handler
     * states are initialized only where a handler exists. Routing falls back to a NoRouting state
     * when there is no routing handler, but the storage, surface and loss handlers must already be
     * set because their components are read directly.
     */
    @Override
    public void beginTimeStep(double weight) {
        super.beginTimeStep(weight);
        this.timeWeights = new TimeStepWeights(this);
        this.timeWeights.computeWeights(weight);
        if (this.storageMethod != null) {
            this.storageMethod.getComponent().initializeState();
        }
        if (this.surfaceMethod != null) {
            this.surfaceMethod.getComponent().initializeState();
        }
        if (this.lossMethod != null) {
            this.lossMethod.initializeState();
        }
        if (this.baseflowMethod != null) {
            this.baseflowMethod.initializeState();
        }
        RoutingState rs = this.routingMethod == null ? new NoRouting(this.stepper.owner) : this.routingMethod.getState();
        StorageComponent sc = this.storageMethod.getComponent();
        SurfaceComponent sr = this.surfaceMethod.getComponent();
        LossState ls = this.lossMethod.getState();
        this.stepper.initialize(sc, rs, sr, ls);
    }

    @Override
    public void setActive(boolean state) {
        super.setActive(state);
        if (this.storageMethod != null) {
            this.storageMethod.getComponent().setActive(state);
        }
        if (this.surfaceMethod != null) {
            this.surfaceMethod.getComponent().setActive(state);
        }
        if (this.lossMethod != null) {
            this.lossMethod.setActive(state);
        }
        if (this.baseflowMethod != null) {
            this.baseflowMethod.setActive(state);
        }
    }

    public RoutingHandler getRoutingMethod() {
        return this.routingMethod;
    }

    public void setImperviousFraction(double fraction) {
        this.imperviousFraction = fraction;
    }

    public double getImperviousFraction() {
        return this.imperviousFraction;
    }

    public void setPondedDepth(double i) {
        this.pondedDepth = i;
    }

    private double getPondedDepth() {
        return this.pondedDepth;
    }

    private void setPercolation(double percolation) {
        this.percolation = percolation;
    }

    @Override
    public double getPercolation() {
        return this.percolation;
    }

    private void setInterflow(double interflow) {
        this.interflow = interflow;
    }

    public double getInterflow() {
        return this.interflow;
    }

    @Override
    public double getStorageDepth() {
        return this.storageDepth;
    }

    @Override
    public void setStorageDepth(double d) {
        this.storageDepth = d;
    }

    @Override
    public double getOutflowRate() {
        return this.outflowRate;
    }

    @Override
    public void setOutflowRate(double outflowRate) {
        this.outflowRate = outflowRate;
    }

    @Override
    public double getEvaporation() {
        return this.evaporation;
    }

    @Override
    public void setEvaporation(double evaporation) {
        this.evaporation = evaporation;
    }

    @Override
    public double getChannelStorage() {
        return this.channelStorage;
    }

    @Override
    public void setChannelStorage(double value) {
        this.channelStorage = value;
    }

    @Override
    public double getTempStorage() {
        return this.tempStorage;
    }

    @Override
    public void setTempStorage(double value) {
        this.tempStorage = value;
    }

    @Override
    public double getPendingFlow() {
        return this.pendingFlow;
    }

    @Override
    public void setPendingFlow(double m3s) {
        this.pendingFlow = m3s;
    }

    @Override
    public double getRoutedFlow() {
        return this.routedFlow;
    }

    @Override
    public void setRoutedFlow(double outflowRate) {
        this.routedFlow = outflowRate;
    }

    @Override
    public double getLagFlow() {
        return this.lagFlow;
    }

    @Override
    public void setLagFlow(double value) {
        this.lagFlow = value;
    }

    @Override
    public double getReservoirVolume() {
        return this.reservoirVolume;
    }

    @Override
    public void setReservoirVolume(double value) {
        this.reservoirVolume = value;
    }

    @Override
    public double getBankStorage() {
        return this.bankStorage;
    }

    @Override
    public void setBankStorage(double bankStorage) {
        this.bankStorage = bankStorage;
    }

    @Override
    public double getGroundwaterDepth() {
        return this.groundwaterDepth;
    }

    @Override
    public void setGroundwaterDepth(double value) {
        this.groundwaterDepth = value;
    }

    @Override
    public double getLoss() {
        return this.loss;
    }

    @Override
    public void setLoss(double value) {
        this.loss = value;
    }

    /**
     * After the base routing step, this computes baseflow and stores an excess rate from its
     * recharge, and stores the base percolation, scaled by the step length, as interflow. When
     * part of the basin is impervious, it then feeds the pervious part's percolation and the
     * ponded depth to the surface and runs the solver. A negative base status is returned at once.
     */
    @Override
    public int routeTimeStep(TimeStep tw) {
        int status = super.routeTimeStep(tw);
        if (status < 0) {
            return status;
        }
        this.baseflowMethod.compute(tw);
        double recharge_inches = this.baseflowMethod.getRecharge();
        int dt = tw.getIntervalMinutes();
        // dt is in minutes; for example, 15 minutes gives dt_sec 900.
        double dt_sec = dt * 60;
        double areakm2 = this.getBasinArea();
        // For example, recharge 0.5, dt_sec 900 and area 10 give 0.5 * 900 / 10 / 1000 = 0.045.
        this.setExcessRate(recharge_inches * dt_sec / areakm2 / 1000.0);
        // The base value is the input here; this class's getPercolation returns the value stored
        // at the end of this method.
        double percol = super.getPercolation();
        // For example, percol 2 with dt 15 gives 2 * 0.001 / 900, about 0.0000022.
        double perc_m3s = percol * 0.001 / (double)(dt * 60);
        this.setInterflow(perc_m3s);
        double impervious = this.getImperviousFraction();
        // With no impervious share the solver is not run, percolation keeps the base value and the
        // base status is returned.
        if (impervious > 0.0) {
            double avail_inches;
            double perc_mm_per_timestep;
            double pervious = 1.0 - impervious;
            double exfiltrationArea = pervious * areakm2;
            perc_m3s = 0.0;
            // Spread the percolation of the pervious part over the impervious area
            if (exfiltrationArea > 0.0) {
                // For example, impervious 0.25, area 10, percol 2 and dt_sec 900 give an
                // exfiltration area of 7.5. This value is then 2 * 7.5 / 900 * 1000, about 16.667,
                // and perc_m3s below becomes 16.667 * 900 / 2.5 / 1000 = 6.
                perc_mm_per_timestep = percol * exfiltrationArea / dt_sec * 1000.0;
                perc_m3s = perc_mm_per_timestep * dt_sec / (impervious * areakm2);
                perc_m3s /= 1000.0;
            }
            perc_mm_per_timestep = 0.0;
            double ponded_mm = this.getPondedDepth();
            // For example, ponded 5 over 0.25 * 10 gives 2, and then 0.002 after dividing by 1000.
            double ponded_m = ponded_mm / (impervious * areakm2);
            avail_inches = ponded_m /= 1000.0;
            SurfaceComponent surface = this.surfaceMethod.getComponent();
            // Only these two surface kinds receive the available depth and an inflow rate of
            // perc_m3s divided by dt_sec, for example 6 / 900. For any other kind the solver still
            // runs with the surface unchanged.
            if (surface instanceof ElementSurface) {
                surface.setAvailableDepth(avail_inches);
                ((ElementSurface)surface).setInflowRate(perc_m3s / dt_sec);
            } else if (surface instanceof SurfaceDistribution) {
                surface.setAvailableDepth(avail_inches);
                ((SurfaceDistribution)surface).setInflowRate(perc_m3s / dt_sec);
            }
            // The solver's status replaces the base status as the result.
            status = this.stepper.compute(tw, this.getInflowRate());
            // For an ElementSurface the new percolation is total depth minus available depth,
            // floored at zero; for example, 0.005 and 0.002 give 0.003. Other surfaces report
            // their own percolation depth.
            this.setPercolation(surface instanceof ElementSurface ? Math.max(surface.getTotalDepth() - avail_inches, 0.0) : surface.getPercolationDepth());
        } else {
            this.setPercolation(percol);
        }
        return status;
    }

    private void setExcessRate(double excessRate) {
        this.excessRate = excessRate;
    }

    public double getExcessRate() {
        return this.excessRate;
    }
}
