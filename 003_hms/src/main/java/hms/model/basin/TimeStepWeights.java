/*
 * Derives a pair of weights from a step length in seconds against a fixed 21600-second span; for
 * example, 3600 seconds gives a current weight of 1/7 and a previous weight of 5/7.
 */
package hms.model.basin;

class TimeStepWeights {
    private SubbasinModel model;
    private double currentWeight;
    private double previousWeight;
    private double carryover;

    TimeStepWeights(SubbasinModel owner) {
        this.model = owner;
    }

    final void computeWeights(double dtSeconds) {
        double threeHours = 10800.0;
        this.currentWeight = dtSeconds / (threeHours * 2.0 + dtSeconds);
        this.previousWeight = (threeHours * 2.0 - dtSeconds) / (threeHours * 2.0 + dtSeconds);
        this.carryover = 0.0;
    }
}
