/*
 * Derives two weights from a time step against a fixed 21600-second span, for its owning
 * HydraulicCell.
 */
package hms.model.basin;

class TimeStepCoefficients {

    private HydraulicCell owner;

    private double coefficientA;
    private double coefficientB;
    private double remainder;

    TimeStepCoefficients(HydraulicCell owner) {
        this.owner = owner;
    }

    final void setTimeStep(double timeStep) {
        // twice a three hour interval, in seconds
        double timeDoubleStep = 2 * 10800.0;
        // With D = 21600, A = t/(D+t) and B = (D-t)/(D+t), so 2A + B = 1; t = 3600 gives A ≈
        // 0.1429 and B ≈ 0.7143, and t above D makes B negative.
        coefficientA = timeStep / (timeDoubleStep + timeStep);
        coefficientB = (timeDoubleStep - timeStep) / (timeDoubleStep + timeStep);
        this.remainder = 0;
    }

}
