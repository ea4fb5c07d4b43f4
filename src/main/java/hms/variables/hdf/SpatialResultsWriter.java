package hms.variables.hdf;

import hec.heclib.util.HecTime;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.SubbasinElement;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.element.ElementType;
import hms.model.project.Project2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The spatial results of a computed run, written through HdfResultsWriter into the compute's
 * spatial results file (ComputeOutput.getSpatialResultsFile), where the animation toolbar reads
 * them: for each cell of each subbasin (one cell when lumped) the incremental and cumulative precipitation,
 * loss and excess of every step, the six variables OutputVariableSet gives a basin with
 * subbasins.
 */
public final class SpatialResultsWriter {

    private static final SpatialVariableType[] TYPES = { SpatialVariableType.INC_PRECIP, SpatialVariableType.CUM_PRECIP,
            SpatialVariableType.INC_LOSS, SpatialVariableType.CUM_LOSS, SpatialVariableType.INC_EXCESS,
            SpatialVariableType.CUM_EXCESS };

    private SpatialResultsWriter() {
    }

    /**
     * Writes the run's spatial results of the basin's subbasins to the file (made anew); true
     * also when the basin has no computed subbasin, false when the file could not be written.
     */
    public static boolean write(String fileName, Basin basin, Project2 run) {
        return write(fileName, basin, run, Arrays.asList(TYPES));
    }

    /**
     * Writes the run's spatial results of the types the run's output variables name (a run's
     * OutputVariableSet: SpatialVariable or SpatialVariableType items); true also when none of
     * the six is named or the basin has no computed subbasin (nothing to write), false when the
     * file could not be written.
     */
    public static boolean write(String fileName, Basin basin, Project2 run, Collection<?> selected) {
        List<SpatialVariableType> chosen = new ArrayList<>();
        for (Object item : selected) {
            chosen.add(item instanceof SpatialVariable variable ? variable.getType() : (SpatialVariableType) item);
        }
        List<SubbasinElement> subbasins = new ArrayList<>();
        for (BasinElement4 element : basin.getElements(ElementType.SUBBASIN)) {
            // a subbasin without grid cells (its cell file lists none) has no results to write
            if (element instanceof SubbasinElement subbasin && subbasin.getPeriodDepths(1) != null
                    && (subbasin.isSingleCell() || subbasin.enableRouting())) {
                subbasins.add(subbasin);
            }
        }
        if (subbasins.isEmpty()) {
            return true;
        }
        new File(fileName).delete();
        int interval = run.getIntervalMinutes();
        List<SpatialVariable> variables = new ArrayList<>();
        int[] cells = new int[subbasins.size()];
        for (int s = 0; s < subbasins.size(); s++) {
            SubbasinElement subbasin = subbasins.get(s);
            cells[s] = subbasin.isSingleCell() ? 1 : subbasin.disableRouting().getCellCount();
            for (SpatialVariableType type : TYPES) {
                SpatialVariable variable = new SpatialVariable(type);
                variable.setDssType(subbasin.getName());
                variable.setWriteInterval(interval);
                variable.setUnitSystem(basin.getUnitSystem());
                variable.allocate(cells[s]);
                variables.add(variable);
            }
        }
        List<SpatialVariable> kept = new ArrayList<>();
        for (SpatialVariable variable : variables) {
            if (chosen.contains(variable.getType())) {
                kept.add(variable);
            }
        }
        if (kept.isEmpty()) {
            return true;
        }
        HdfResultsWriter writer = new HdfResultsWriter(fileName, false);
        try {
            if (!writer.write(run, kept)) {
                return false;
            }
            double[][][] totals = new double[subbasins.size()][3][];
            for (int period = 1; period <= run.getTimeStepCount(); period++) {
                HecTime time = new HecTime(run.getStartTime());
                time.addMinutes(period * interval);
                for (int s = 0; s < subbasins.size(); s++) {
                    double[] depths = subbasins.get(s).getPeriodDepths(period);
                    double precipitation = depths == null ? 0.0 : depths[0];
                    double excess = depths == null ? 0.0 : depths[1];
                    // each cell takes its own rain where the precipitation is gridded (else the subbasin's), and its own excess where the loss is gridded
                    double[] cellRain = subbasins.get(s).getPeriodCellRain(period);
                    double[] cellExcess = subbasins.get(s).getPeriodCellExcess(period);
                    for (int k = 0; k < 3; k++) {
                        double[] step = new double[cells[s]];
                        totals[s][k] = totals[s][k] == null ? new double[cells[s]] : totals[s][k];
                        for (int c = 0; c < cells[s]; c++) {
                            double cellDepth = cellExcess != null && cellExcess.length == cells[s] ? cellExcess[c] : excess;
                            double cellPrecipitation = cellRain != null && cellRain.length == cells[s] ? cellRain[c] : precipitation;
                            step[c] = k == 0 ? cellPrecipitation : k == 1 ? cellPrecipitation - cellDepth : cellDepth;
                            totals[s][k][c] += step[c];
                        }
                        set(variables.get(s * TYPES.length + 2 * k), step, time);
                        set(variables.get(s * TYPES.length + 2 * k + 1), totals[s][k].clone(), time);
                    }
                }
                writer.queueFrames(kept);
            }
            // the frames are written on the writer's thread: the file closes once they are
            CountDownLatch written = new CountDownLatch(1);
            writer.writeQueue.add((Runnable) written::countDown);
            return written.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } finally {
            writer.close();
        }
    }

    private static void set(SpatialVariable variable, double[] values, HecTime time) {
        variable.allocate(values.length);
        variable.setValues(values, variable.getUnits());
        variable.setTime(time);
    }
}
