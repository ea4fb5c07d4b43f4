package hms.model.frequency;

/**
 * One ordinate of a frequency analysis: the simulation run that computes the event of an annual
 * exceedance probability (in percent), whose peak outflows are the curve's flows at that
 * probability.
 */
public class FrequencyOrdinate {

    private final String runName;
    private final double probability;

    public FrequencyOrdinate(String runName, double probability) {
        this.runName = runName;
        this.probability = probability;
    }

    public String getRunName() {
        return runName;
    }

    /** The annual exceedance probability, in percent. */
    public double getProbability() {
        return probability;
    }

    /** The label of the ordinate's node: the run and the probability, as "Run 1 - 1.0%". */
    public String getLabel() {
        return runName + " - " + probability + "%";
    }
}
