package hms.model.met.frequency;

import hms.ParamRange;
import hms.model.ModelException;
import hms.model.data.DataContext;
import hms.model.met.MetDataset;
import hms.model.met.MetModel;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The HMR 52 probable maximum storm method: the storm's center (map coordinates), orientation and
 * preferred orientation (degrees clockwise from north), storm area, 1 to 6-hour ratio, and its PMP
 * depths for 6, 12, 24, 48 and 72 hours at one or more areas (the depth-area-duration values of
 * the storm's place). Each subbasin's computation (Hmr52StormModel) lays the storm's pattern on
 * the subbasin's outline through a StormFootprint.
 */
public class Hmr52Storm extends BasePrecipMethod {

    /** The durations (hours) of the PMP depths. */
    public static final int[] DURATIONS = {6, 12, 24, 48, 72};

    private final Map<StormParameter, Double> parameters = new EnumMap<>(StormParameter.class);

    /** Areas of the PMP depths, ascending, with their depth for each duration. */
    private final List<double[]> pmp = new ArrayList<>();

    public Hmr52Storm(MetModel model) {
        super(model);
    }

    @Override
    public PrecipMethod getMethod() {
        return PrecipMethod.HMR_52;
    }

    /** A storm parameter (0 while unset). */
    public double getParameter(StormParameter parameter) {
        return parameters.getOrDefault(parameter, 0.0);
    }

    public void setParameter(StormParameter parameter, double value) {
        parameters.put(parameter, value);
        markModified();
    }

    /** Sets the PMP depths (6, 12, 24, 48, 72 hours) over an area, replacing those of that area. */
    public void setPmpDepths(double area, double... depths) {
        pmp.removeIf(row -> row[0] == area);
        double[] row = new double[DURATIONS.length + 1];
        row[0] = area;
        System.arraycopy(depths, 0, row, 1, Math.min(depths.length, DURATIONS.length));
        pmp.add(row);
        pmp.sort((a, b) -> Double.compare(a[0], b[0]));
        markModified();
    }

    /** The PMP depths by area (area, then the depth of each duration), ascending by area. */
    public List<double[]> getPmpDepths() {
        return pmp;
    }

    /**
     * The PMP depth over an area for a duration (hours, a multiple of 6 up to 72): on the
     * logarithm of the area between the given areas (the nearest beyond them), linear in the
     * duration between the given durations.
     */
    double pmpDepth(int hours, double area) {
        if (pmp.isEmpty()) {
            return 0.0;
        }
        int d = 0;
        while (DURATIONS[d] < hours) {
            d++;
        }
        if (DURATIONS[d] == hours) {
            return depthAt(d + 1, area);
        }
        double f = (hours - DURATIONS[d - 1]) / (double) (DURATIONS[d] - DURATIONS[d - 1]);
        return depthAt(d, area) + f * (depthAt(d + 1, area) - depthAt(d, area));
    }

    private double depthAt(int column, double area) {
        double[] first = pmp.get(0);
        if (area <= first[0] || pmp.size() == 1) {
            return first[column];
        }
        for (int i = 1; i < pmp.size(); i++) {
            double[] upper = pmp.get(i);
            if (area <= upper[0]) {
                double[] lower = pmp.get(i - 1);
                double f = Math.log(area / lower[0]) / Math.log(upper[0] / lower[0]);
                return lower[column] + f * (upper[column] - lower[column]);
            }
        }
        return pmp.get(pmp.size() - 1)[column];
    }

    /** The subbasin's computation, with the subbasin's outline and area as its footprint. */
    @Override
    public Computation createStorm(MetDataset dataset) {
        if (dataset.getLink() != null) {
            dataset.setGeometry(dataset.getLink().getGeometry());
            // the subbasin's area in the storm's units (its isohyets' KM2 or MI2)
            double area = dataset.getLink().getArea().value();
            if ((dataset.getLink().getUnitSystem() == 2) != (getUnitSystem() == 2)) {
                area = getUnitSystem() == 2 ? area * StormFootprint.KM2_PER_MI2 : area / StormFootprint.KM2_PER_MI2;
            }
            dataset.setTargetArea(new ParamRange(area));
        }
        return new Hmr52StormModel(getUnitSystem(), dataset);
    }

    @Override
    public Computation copyStormWithContext(Computation source, MetDataset dataset, DataContext context) {
        return createStorm(dataset);
    }

    /**
     * Computes each subbasin's storm over its outline (Hmr52StormModel.fillGridValues) for the
     * storm area; 0, or the first failing result.
     */
    @Override
    public int computeStormDepths(List<MetDataset> datasets, String name) {
        for (MetDataset dataset : datasets) {
            Hmr52StormModel model = (Hmr52StormModel) dataset.getComputation();
            model.setStormSize(new ParamRange(getParameter(StormParameter.STORM_AREA)));
            model.getSeries().setUnitSystem(getUnitSystem());
            try {
                model.fillGridValues(new StormFootprint(this));
            } catch (ModelException e) {
                return -1;
            }
            int result = model.compute();
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    /** The method's block of the met file: the storm parameters and the PMP depths by area. */
    @Override
    public int writeTo(PrintWriter out) {
        out.println();
        out.println("Precip Method Parameters: " + getMethod());
        writeBaseParameters(out);
        parameters.forEach((p, v) -> out.println("     " + p.getInternalName() + ": " + v));
        for (double[] row : pmp) {
            StringBuilder line = new StringBuilder("     PMP Depths: ").append(row[0]);
            for (int i = 1; i < row.length; i++) {
                line.append(", ").append(row[i]);
            }
            out.println(line);
        }
        out.println("End:");
        return 0;
    }

    /** Reads the method's block of the met file (see writeTo). */
    public void readRecords(List<PropertyEntry> records) {
        for (PropertyEntry entry : records) {
            StormParameter p = StormParameter.fromNoBlanksName(entry.key);
            if (p != StormParameter.UNDEFINED) {
                parameters.put(p, Double.parseDouble(entry.value.trim()));
            } else if (entry.key.equalsIgnoreCase("PMPDepths")) {
                String[] parts = entry.value.split(",");
                double[] depths = new double[parts.length - 1];
                for (int i = 1; i < parts.length; i++) {
                    depths[i - 1] = Double.parseDouble(parts[i].trim());
                }
                setPmpDepths(Double.parseDouble(parts[0].trim()), depths);
            }
        }
    }
}
