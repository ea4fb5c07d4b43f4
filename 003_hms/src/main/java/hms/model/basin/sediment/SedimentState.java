package hms.model.basin.sediment;

/**
 * Holds the transport state of a basin model.
 */
public class SedimentState {

    /* the number of elements */
    private int size;

    /* the time step */
    private double timeStep;

    /* the state configuration */
    private BasinElement config;

    /**
     * The fall velocity buffers for the sizes
     */
    private ComputeBuffer[] fallVelocities;

    /**
     * The settling rate buffers for the sizes
     */
    private ComputeBuffer[] settlingRates;

    /**
     * The erosion rate buffers for the sizes
     */
    private ComputeBuffer[] erosionRates;

    /**
     * The deposition rate for the sizes
     */
    private ComputeBuffer[] depositionRates;

    /**
     * The sediment transport capacity for the sizes
     */
    private ComputeBuffer[] transportRates;

    /**
     * The change in bed layers for the selected size
     */
    private ComputeBuffer[] bedRates;

    /**
     * Total concentration for each size
     */
    private ComputeBuffer[] concentrations;

    /* the inflow buffer */
    private ComputeBuffer inflow;

    /* the outflow buffer */
    private ComputeBuffer outflow;

    /* the storage buffer */
    private ComputeBuffer storage;

    /* the residual buffer */
    private ComputeBuffer residual;

    /* the balance buffer */
    private ComputeBuffer balance;

    /* the total of the elements */
    private ComputeBuffer total;

    /* the ratio for each size */
    private double ratios[];

    /* the rate for each size */
    private double rates[];

    /* the sample for each size */
    private double samples[];

    /* the total duration (in seconds) */
    private double totalDuration;

    /**
     * Creates a transport state.
     *
     * @param config the state configuration
     * @param size the size of the data
     */
    public SedimentState(BasinElement config, int size) {
        // set the configuration to get the element properties
        setConfig(config);

        // initialize the state
        initialize(size);
    }

    /**
     * Gets the size of this state for a given element.
     *
     * @return the current size
     */
    int getSize() {
        return size;
    }

    /**
     * Updates the state for a given element and/or size.
     *
     * @param size the state size
     */
    private void initialize(int size) {
        // Size must be set before allocateArrays, which reads it. The scalar arrays always get
        // this length, even zero.
        this.size = size;

        allocateArrays();

        this.ratios = new double[size];
        this.rates = new double[size];
        this.samples = new double[size];
    }

    /**
     * Gets the time step for a state.
     *
     * @return the time step (in seconds)
     */
    double getTimeStep() {
        return timeStep;
    }

    /**
     * Sets time step for a state.
     *
     * @param timeStep the time step (in seconds)
     */
    void setTimeStep(double timeStep) {
        this.timeStep = timeStep;
    }

    /**
     * Gets the state configuration.
     *
     * @return the configuration
     */
    BasinElement getConfig() {
        return config;
    }

    /**
     * Updates the configuration and all the appropriate state values.
     *
     * @param config the configuration to update with
     */
    private void setConfig(BasinElement config) {
        // From the constructor this runs while size is still 0, so allocateArrays creates no
        // per-size buffers here; initialize allocates them afterward.
        this.config = config;

        allocateArrays();
        createSummaries();
    }

    /**
     * Gets the total duration (in seconds) for the state.
     *
     * @return the total duration (in seconds)
     */
    double getTotalDuration() {
        return totalDuration;
    }

    /**
     * Sets the total duration (in seconds) for the state.
     *
     * @param duration the total duration (in seconds)
     */
    void setTotalDuration(double duration) {
        this.totalDuration = duration;
    }

    /**
     * Gets the ratio for a size.
     *
     * @param index the size index
     * @return the ratio
     */
    double getRatio(int index) {
        // The index must be in 0 to size - 1, the same range for all setters and getters of ratio,
        // rate and sample.
        return ratios[index];
    }

    /**
     * Sets the ratio for a size.
     *
     * @param index the size index
     * @param ratio the ratio
     */
    void setRatio(int index, double ratio) {
        ratios[index] = ratio;
    }

    /**
     * Gets the rate for a size.
     *
     * @param index the size index
     * @return the rate
     */
    double getRate(int index) {
        return rates[index];
    }

    /**
     * Sets the rate for a size.
     *
     * @param index the size index
     * @param rate the rate
     */
    void setRate(int index, double rate) {
        rates[index] = rate;
    }

    /**
     * Sets a sample value for a size.
     *
     * @param index the size index
     * @param sample the sample value
     */
    void setSample(int index, double sample) {
        samples[index] = sample;
    }

    /**
     * Gets the average of the summed sample values.
     *
     * @return the average sample value
     */
    double averageSample() {
        // The mean covers every slot, including ones never set, which count as 0. For samples 2, 4
        // and 6 it is 4.0. With size 0 the result is 0/0, which is NaN.
        double sum = 0.0;

        for (double sample : samples) {
            sum += sample;
        }

        // divide by the number of samples to get the average
        return sum / samples.length;
    }

    /**
     * Gets the fall velocities for all element sizes.
     *
     * @return the fall velocities
     */
    ComputeBuffer[] getFallVelocities() {
        return fallVelocities;
    }

    /**
     * Gets the fall velocities for a particular size index..
     *
     * @param index the size index
     * @return the fall velocities
     */
    ComputeBuffer fallVelocityAt(int index) {
        return fallVelocities[index];
    }

    /**
     * Gets the settling rates for all element sizes.
     *
     * @return the settling rates
     */
    ComputeBuffer[] getSettlingRates() {
        return settlingRates;
    }

    /**
     * Gets the settling rate for a particular size index..
     *
     * @param index the size index
     * @return the settling rate
     */
    ComputeBuffer settlingRateAt(int index) {
        return settlingRates[index];
    }

    /**
     * Gets the erosion rates for all element sizes.
     *
     * @return the erosion rates
     */
    ComputeBuffer[] getErosionRates() {
        return erosionRates;
    }

    /**
     * Gets the erosion rate for a particular size index.
     *
     * @param index the size index
     * @return the erosion rate
     */
    ComputeBuffer erosionRateAt(int index) {
        return erosionRates[index];
    }

    /**
     * Gets the deposition rate for a particular size.
     *
     * @param index the size index
     * @return the deposition rate
     */
    ComputeBuffer depositionRateAt(int index) {
        return depositionRates[index];
    }

    /**
     * Gets the capacity rate for a particular size.
     *
     * @param index the size index
     * @return the capacity rate
     */
    ComputeBuffer transportRateAt(int index) {
        return transportRates[index];
    }

    /**
     * Gets the bed rate for a particular size.
     *
     * @param index the size index
     * @return the bed rate
     */
    ComputeBuffer bedRateAt(int index) {
        return bedRates[index];
    }

    /**
     * Gets the concentration for a particular size.
     *
     * @param index the size index
     * @return the concentration
     */
    ComputeBuffer concentrationAt(int index) {
        return concentrations[index];
    }

    /**
     * Gets the inflow buffer.
     *
     * @return the inflow buffer
     */
    ComputeBuffer getInflow() {
        return inflow;
    }

    /**
     * Gets the outflow buffer.
     *
     * @return the outflow buffer
     */
    ComputeBuffer getOutflow() {
        return outflow;
    }

    /**
     * Gets the storage buffer.
     *
     * @return the storage buffer
     */
    ComputeBuffer getStorage() {
        return storage;
    }

    /**
     * Gets the residual buffer.
     *
     * @return the residual buffer
     */
    ComputeBuffer getResidual() {
        return residual;
    }

    /**
     * Gets the balance buffer.
     *
     * @return the balance buffer
     */
    ComputeBuffer getBalance() {
        return balance;
    }

    /**
     * Gets the total buffer.
     *
     * @return the total buffer
     */
    ComputeBuffer getTotal() {
        return total;
    }

    /**
     * Adds an amount to the total.
     *
     * @param buffer the amount to add
     */
    void addTotal(ComputeBuffer buffer) {
        // Only the total buffer is changed; the argument is only read.
        total.add(buffer);
    }

    /**
     * Creates local arrays of buffers for all of the particular sizes given the current configuration.
     */
    private void allocateArrays() {
        int size = getSize();
        BasinElement config = getConfig();

        // With size 0 or no config, the arrays keep their previous contents, which are null before
        // the first allocation.
        if (size > 0 && config != null) {
            fallVelocities = new ComputeBuffer[size];
            settlingRates = new ComputeBuffer[size];

            erosionRates = new ComputeBuffer[size];
            transportRates = new ComputeBuffer[size];
            depositionRates = new ComputeBuffer[size];

            bedRates = new ComputeBuffer[size];
            concentrations = new ComputeBuffer[size];

            // fill the elements with data buffers
            for (int i = 0; i < size; i++) {
                // element fall velocity buffer
                fallVelocities[i] = new ComputeBuffer(config);

                // element settling buffer
                settlingRates[i] = new ComputeBuffer(config);

                // element erosion buffers
                erosionRates[i] = new ComputeBuffer(config);

                // element capacity buffers
                transportRates[i] = new ComputeBuffer(config);

                // element rate buffers
                depositionRates[i] = new ComputeBuffer(config);

                // element bed rate buffers
                bedRates[i] = new ComputeBuffer(config);

                // element concentration buffer
                concentrations[i] = new ComputeBuffer(config);
            }
        }
    }

    /**
     * Creates summary buffers for storage, residual, inflow, outflow, balance, and total.
     */
    private void createSummaries() {
        // Every summary buffer is built from the same config and then zeroed by resetAll.
        BasinElement config = getConfig();

        // element inflow quantity
        this.inflow = new ComputeBuffer(config);

        // element outflow quantity
        this.outflow = new ComputeBuffer(config);

        // element storage quantity
        this.storage = new ComputeBuffer(config);

        // element residual quantity
        this.residual = new ComputeBuffer(config);

        // element balance quantity
        this.balance = new ComputeBuffer(config);

        // simulation totals
        this.total = new ComputeBuffer(getConfig());

        // reset all quantities to zero
        resetAll();
    }

    /**
     * Resets the contents of these quantities to all zeros.
     */
    void resetAll() {
        // reset the quantities
        inflow.clear();
        // Only the six summary buffers are cleared; the per-size rate and concentration buffers
        // keep their contents.
        outflow.clear();
        storage.clear();
        residual.clear();
        balance.clear();

        // update the totals
        total.clear();
    }
}
