package hms.model.met.frequency;

import hms.model.met.MetDataset;
import hms.model.project.Project2;
import java.util.Arrays;

/**
 * One subbasin's precipitation for the Standard Project Storm (EM 1110-2-1411): the storm's index
 * precipitation (the 24-hour depth over 200 square miles) times the manual's depth-area-duration
 * percentages at the storm size gives the storm's 6, 12, 24, 48, 72 and 96-hour depths; their
 * differences are the 96-hour storm's 6-hour increments, which start at the run's start.
 * <p>
 * Days: the greatest 24 hours are the third day, the next 24 hours (48-hour less 24-hour depth)
 * the second, then the fourth (72 less 48) and the first (96 less 72); the other days fall evenly
 * over their four periods. The greatest day holds, in this order, its fourth, second, first and
 * third 6-hour increments (the first 6 hours, the next 12 less 6 hours, and 18 less 12 and 24 less
 * 18 hours from the depth-duration curve). A period longer than the interval falls evenly over
 * its intervals.
 */
public class StandardProjectComputation extends Computation {

    /** Storm areas (square miles) of the depth-area-duration table. */
    private static final double[] AREAS = {10, 100, 200, 500, 1000, 2000, 5000, 10000};

    /** Durations (hours) of the depth-area-duration table. */
    private static final int[] DURATIONS = {6, 12, 24, 48, 72, 96};

    /** Percent of the index precipitation, per duration (rows) and storm area (columns). */
    private static final double[][] PERCENT = {
        {72, 62, 60, 54, 49, 44, 36, 30},
        {90, 80, 78, 72, 66, 60, 51, 44},
        {112, 102, 100, 94, 88, 81, 71, 63},
        {126, 116, 114, 108, 102, 95, 85, 77},
        {133, 123, 121, 115, 109, 102, 92, 84},
        {136, 127, 125, 119, 113, 106, 97, 89},
    };

    /** Square kilometres in a square mile. */
    private static final double KM2_PER_MI2 = 2.589988110336;

    /** The storm whose index precipitation and size the computation reads. */
    private final StandardProjectStorm storm;

    public StandardProjectComputation(int unitSystem, MetDataset dataset, StandardProjectStorm storm) {
        super(unitSystem, dataset);
        this.storm = storm;
    }

    public StandardProjectComputation(StandardProjectComputation source, MetDataset dataset,
            StandardProjectStorm storm) {
        super(source, dataset);
        this.storm = storm;
    }

    @Override
    public PrecipMethod getMethodType() {
        return PrecipMethod.STANDARD_PROJECT;
    }

    /**
     * The storm's depth over the given hours (6 ... 96; 18 between the 12 and 24-hour depths), in
     * the storm's units: the index precipitation times the table's percent at the storm size,
     * interpolated on the logarithm of the area.
     */
    double depthFor(int hours) {
        if (hours == 18) {
            return (depthFor(12) + depthFor(24)) / 2.0;
        }
        double area = storm.getStormSize().value();
        if (storm.getUnitSystem() == 2) {
            area /= KM2_PER_MI2;
        }
        double[] row = PERCENT[Arrays.binarySearch(DURATIONS, hours)];
        double percent;
        if (area <= AREAS[0]) {
            percent = row[0];
        } else if (area >= AREAS[AREAS.length - 1]) {
            percent = row[AREAS.length - 1];
        } else {
            int i = 1;
            while (AREAS[i] < area) {
                i++;
            }
            double f = Math.log(area / AREAS[i - 1]) / Math.log(AREAS[i] / AREAS[i - 1]);
            percent = row[i - 1] + f * (row[i] - row[i - 1]);
        }
        return storm.getIndexPrecipitation().value() * percent / 100.0;
    }

    /** The storm's sixteen 6-hour increments in time order (see the class comment). */
    double[] sixHourIncrements() {
        double[] inc = new double[16];
        double[] days = {depthFor(96) - depthFor(72), depthFor(48) - depthFor(24), 0.0,
            depthFor(72) - depthFor(48)};
        for (int d = 0; d < 4; d++) {
            for (int p = 0; p < 4; p++) {
                inc[d * 4 + p] = days[d] / 4.0;
            }
        }
        inc[8] = depthFor(24) - depthFor(18);
        inc[9] = depthFor(12) - depthFor(6);
        inc[10] = depthFor(6);
        inc[11] = depthFor(18) - depthFor(12);
        return inc;
    }

    /**
     * Fills the subbasin's series with the storm over the run's window (each value the depth of
     * the period ending at its time), then converts and commits it as every computation does.
     */
    @Override
    public int compute() {
        Project2 run = getProject();
        if (run != null) {
            int interval = run.getTimeInterval();
            double[] inc = sixHourIncrements();
            double[] values = new double[run.getNumSteps()];
            for (int i = 0; i < values.length; i++) {
                int period = i * interval / 360;
                values[i] = period < inc.length ? inc[period] * interval / 360.0 : 0.0;
            }
            getOutput().setUnitSystem(storm.getUnitSystem());
            getOutput().setValues(values);
        }
        return super.compute();
    }
}
