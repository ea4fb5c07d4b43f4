/*
 * Writes spatial simulation results to an HDF file and reads them back. write lays out the file
 * (links to the basin's spatial file, one time axis per distinct write interval, one results
 * dataset per subbasin and variable type) and starts a background writer thread once. queueFrames
 * is then fed each step's variables, buffering frames and handing full or final batches to that
 * thread as queued tasks. The entries map of time groups is rebuilt by write and readVariables and
 * read by queueFrames and the read methods, so one of those must run first. close lets queued
 * writes finish, then closes the file.
 */
package hms.variables.hdf;

import hec.data.Units;
import hec.heclib.util.HecTime;

import hms.core.BasinFiles;
import hms.data.ResultsStore;
import hms.model.ModelContext;
import hms.variables.VariableNames;
import hms.hdf.HdfDatasetAccess;
import hms.hdf.HdfException;
import hms.hdf.HdfFile;
import hms.hdf.HdfGroup;
import hms.util.DataTimeUtil;
import hms.io.TimeUtil;
import hms.model.basin.BasinElement4;
import hms.model.basin.Subbasin2;
import hms.model.data.ModelRegistry;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.data.DataComparators;
import hms.model.element.ElementType;
import hms.model.project.Project2;

import java.io.File;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HdfResultsWriter implements ResultsStore {

    private static final Logger log = Logger.getLogger(HdfResultsWriter.class.getName());
    private final HdfFile hdfFile;
    /**
     * Time groups keyed by TimeGroup.idFor, e.g. "time60"; cleared and refilled by write and
     * readVariables.
     */
    private final Map entries = new HashMap();
    /**
     * Created on the first write and set to null by close; its capacity is the chunk size from
     * that first run.
     */
    private FrameBuffer buffer = null;
    /**
     * Package-visible so WriterLoop can poll the flag and take tasks from the queue; the thread
     * loops while writing is true.
     */
    boolean writing = false;
    BlockingQueue writeQueue = new LinkedBlockingQueue();
    private HecTime lastTime;
    private Thread writerThread = null;

    /**
     * read is passed straight to HdfFile; a null name or a missing parent directory fails before
     * any HDF file is opened.
     */
    public HdfResultsWriter(String hdfFileName, boolean read) {
        if (hdfFileName == null) {
            throw new NullPointerException("HDF filename cannot be null.");
        }
        if (!Paths.get(hdfFileName).toAbsolutePath().getParent().toFile().exists()) {
            throw new IllegalArgumentException("Parent directory of file does not exist: " + Paths.get(hdfFileName).toAbsolutePath());
        }
        hdfFile = new HdfFile(hdfFileName, read);
    }

    public boolean write(Project2 run, Collection spatialVariables) {

        // Synchronized so that concurrent first calls start only one writer thread; later calls
        // reuse it.
        synchronized (this) {
            if (writerThread == null) {
                writing = true;
                writerThread = new Thread(new WriterLoop(this), "Spatial Results Writing Thread");
                writerThread.start();
            }
        }

        // Row 0 of every dataset corresponds to one interval after the run start, not to the start
        // itself.
        ZonedDateTime start = TimeUtil.toZonedDateTime(run.getStartTime()).plusMinutes(run.getIntervalMinutes());

        ZonedDateTime end = TimeUtil.toZonedDateTime(run.getEndTime());

        // queueFrames compares each variable's time with this to force the final flush.
        lastTime = run.getEndTime();

        // The buffer is kept across write calls until close, so later runs reuse the first run's
        // chunk size.
        if (buffer == null) {
            buffer = new FrameBuffer(computeChunkSize(run));

        }

        String dssPath = findSpatialFile(run);

        // Cleared so writeTimeGroups registers fresh groups with this run's start and end.
        entries.clear();
        Boolean result = (Boolean) hdfFile.perform(() -> writeAll(start, end, collectSubbasinCounts(run, spatialVariables),
                DataTimeUtil.resolvePath(DataComparators.getBaseDirectory(), dssPath), spatialVariables));

        return result != null && result;

    }

    /**
     * Frames per batch: the buffer-size limit divided by the total cell count, clamped to at least
     * 1 and at most the run's step count. A limit of 1,000,000 with 2,000 cells gives 500, or 100
     * if the run has only 100 steps. A subbasin whose enableRouting() is true adds its cell count,
     * any other adds one. Needs at least one subbasin, since cellCount is the divisor.
     */
    private int computeChunkSize(Project2 run) {

        List subs = run.getBasin().getElements(ElementType.SUBBASIN);
        int cellCount = 0;
        for (BasinElement4 element : (List<BasinElement4>) subs) {
            Subbasin2 sub = (Subbasin2) element;
            if (sub.enableRouting()) {
                cellCount += sub.disableRouting().getCellCount();
            } else {
                cellCount++;
            }
        }
        int maxHapInts = ModelContext.getInstance().getMaxBufferSize();
        int cellChunk = maxHapInts / cellCount;
        if (cellChunk < 1) {
            cellChunk = 1;
        }
        if (run.getTimeStepCount() < cellChunk) {
            cellChunk = run.getTimeStepCount();
        }
        return cellChunk;
    }

    /**
     * Maps each variable's subbasin key to its column count: 1 for a single-cell subbasin,
     * otherwise its cell count. Keys that do not resolve to a Subbasin2 are logged and left out,
     * and writeResults then skips their variables.
     */
    private Map collectSubbasinCounts(Project2 run, Collection spatialVariables) {
        Map stepsBySub = new HashMap();

        for (SpatialVariable var : (Collection<SpatialVariable>) spatialVariables) {
            BasinElement4 element = run.getBasin().getElement(var.getDssType());

            if (element != null && element instanceof Subbasin2) {
                if (((Subbasin2) element).isSingleCell()) {
                    stepsBySub.put(var.getDssType(), 1);
                } else {
                    stepsBySub.put(var.getDssType(), ((Subbasin2) element).disableRouting().getCellCount());
                }
            } else {
                log.log(Level.SEVERE, "Unable to find subbasin: " + var.getDssType());
            }

        }
        return stepsBySub;
    }

    private String findSpatialFile(Project2 run) {
        File dss = BasinFiles.getSpatialFile(run.getBasin());
        if (dss == null) {
            return null;
        }
        return dss.toString();
    }

    /**
     * Needs a prior write, which fills entries and creates the buffer; always returns true.
     */
    public boolean queueFrames(Collection spatialVariables) {

        List writes = new ArrayList();
        for (SpatialVariable var : (Collection<SpatialVariable>) spatialVariables) {
            TimeGroup group = (TimeGroup) entries.get(TimeGroup.idFor(var.getWriteInterval()));
            ZonedDateTime varTime = TimeUtil.toZonedDateTime(var.getTime());
            // Minutes from the group's first time to this frame: with a start of 01:00 and a
            // 60-minute interval, a frame at 03:00 gives 120, which is aligned, while a frame
            // before 01:00 gives a negative step and is not buffered.
            long step = Duration.between(group.getStartTime(), varTime).toMinutes();
            // Short-circuiting means buffer.add runs only for aligned frames; a flush is queued
            // when the buffer fills or once the frame reaches the run's end time, which empties a
            // partly filled buffer.
            if ((step >= 0 && step % var.getWriteInterval() == 0 && buffer.add(var)) || lastTime.lessThanEqualTo(var.getTime())) {
                //time to write!
                writes.add(new PendingWrite(var, buffer));
            }

        }
        if (!writes.isEmpty()) {
            // Snapshot of the groups, so the queued task is unaffected if a later write or
            // readVariables clears entries.
            Map groups = new HashMap(entries);
            writeQueue.add((Runnable) () -> hdfFile.perform(() -> {

                for (PendingWrite write : (List<PendingWrite>) writes) {
                    HdfDatasetAccess dataset = hdfFile.openDataset(resultsPath(write.subbasinId, write.variableType));
                    // Row of the flushing frame: countSteps minus 1 is minutes divided by
                    // interval, so start 01:00, interval 60 and a frame at 05:00 give row 4; with
                    // 3 frames buffered, firstStep is 2 and rows 2 to 4 are written.
                    long lastStep = TimeGroup.countSteps(((TimeGroup) groups.get(TimeGroup.idFor(write.interval))).getStartTime(), TimeUtil.toZonedDateTime(write.startTime), write.interval) - 1;
                    long firstStep = lastStep - write.writtenCount + 1;
                    if (firstStep < 0) {
                        continue;
                    }
                    dataset.writeRows(firstStep, lastStep, dataset.getName(), write.values);
                }
                return true;
            }));
        }
        return true;
    }

    /**
     * Short-circuits: time groups are written only if the external variables succeed, and results
     * datasets only if both earlier steps succeed.
     */
    private Boolean writeAll(ZonedDateTime start, ZonedDateTime end, Map stepsBySub, String dssPath, Collection spatialVariables) throws HdfException {

        return writeExternalVariables(dssPath, spatialVariables)
                && writeTimeGroups(start, end, spatialVariables)
                && writeResults(start, end, stepsBySub, spatialVariables);
    }

    /**
     * Creates an empty int dataset per subbasin key under external_variables, carrying the spatial
     * file path and the layer name, set only when hasAttribute reports none. Returns false only
     * for an empty collection; any failure is rethrown as HdfException.
     */
    private boolean writeExternalVariables(String dssPath, Collection spatialVariables) throws HdfException {
        boolean valid = false;
        HdfGroup exGroup = hdfFile.getOrCreateGroup("external_variables", null);
        for (SpatialVariable spatialVariable : (Collection<SpatialVariable>) spatialVariables) {
            try {
                HdfDatasetAccess pathVar = hdfFile.createIntDataset(spatialVariable.getDssType(), 0, 0, exGroup);

                if (!pathVar.hasAttribute()) {
                    pathVar.setAttribute("path", dssPath);
                    pathVar.setAttribute("layer", "subbasin2d/" + spatialVariable.getDssType());
                }
                valid = true;
            } catch (Exception ex) {
                throw new HdfException("Unable to write external variables.", ex);
            }
        }
        return valid;
    }

    /**
     * One TimeGroup per distinct write interval, each saved and registered in entries; true only
     * if every save succeeded, and true for an empty collection.
     */
    private boolean writeTimeGroups(ZonedDateTime start, ZonedDateTime end, Collection spatialVariables) {

        boolean valid = true;
        Set writeSet = new HashSet();
        for (SpatialVariable spatialVariable : (Collection<SpatialVariable>) spatialVariables) {
            writeSet.add(spatialVariable.getWriteInterval());
        }

        for (Integer writeInterval : (Set<Integer>) writeSet) {
            TimeGroup timeGroup = new TimeGroup(hdfFile, writeInterval);

            timeGroup.setStartTime(start);
            timeGroup.setEndTime(end);
            valid &= timeGroup.save();
            entries.put(timeGroup.getId(), timeGroup);
        }
        return valid;
    }

    /**
     * Each dataset has one row per step and one column per cell: start 01:00, end 24:00 and
     * interval 60 give 1380/60+1 = 24 rows. Returns false when no variable got a dataset.
     */
    private boolean writeResults(ZonedDateTime start, ZonedDateTime end, Map subSteps, Collection spatialVariables) throws HdfException {

        boolean valid = false;

        HdfGroup resultsGroup = hdfFile.getOrCreateGroup("results", null);
        for (SpatialVariable spatialVariable : (Collection<SpatialVariable>) spatialVariables) {
            HdfGroup subGroup = hdfFile.getOrCreateGroup(spatialVariable.getDssType(), resultsGroup);
            Integer colCount = (Integer) subSteps.get(spatialVariable.getDssType());
            if (colCount == null) {
                continue;
            }
            try {
                long rowCount = TimeGroup.countSteps(start, end, spatialVariable.getWriteInterval());
                HdfDatasetAccess results = hdfFile.createChunkedDataset(VariableNames.toStandardName(spatialVariable.getType()), rowCount, colCount, subGroup, buffer.getCapacity());

                if (!results.hasAttribute()) {
                    // Links the dataset to its external variable and time axis, joined by ":::";
                    // toVariable later splits this to recover the time group id.
                    results.setAttribute("coordinates", externalVariablesPath(spatialVariable.getDssType()) + ":::" + timeGroupPath(TimeGroup.idFor(spatialVariable.getWriteInterval())));
                    results.setAttribute("dss_data_type", spatialVariable.getDataType().toString());
                    results.setAttribute("units", spatialVariable.getUnits());
                    results.setAttribute("missing_value", String.valueOf(-3.4028234663852886E38));
                }
                valid = true;
            } catch (Exception ex) {
                throw new HdfException("Unable to write variable: " + spatialVariable.getDssType(), ex);
            }
        }
        return valid;
    }

    private String timeGroupPath(String timeGroupId) {
        return "/time_group/" + timeGroupId;
    }

    private String externalVariablesPath(String subName) {
        return "/external_variables/" + subName;
    }

    /**
     * Package-visible; toVariable takes the subbasin key from the third segment of this path.
     */
    static String resultsPath(String subName, SpatialVariableType varType) {
        return "/results/" + subName + "/" + VariableNames.toStandardName(varType);
    }

    /**
     * Reads all spatial variable types from the HDF file
     *
     * @return Collection of variables (times and values are lazy-loaded)
     */
    @Override
    public Collection readVariables() {
        entries.clear();
        Collection result = (Collection) hdfFile.perform(() -> {
            List vars = new ArrayList();
            HdfGroup results = hdfFile.getOrCreateGroup("results", null);

            for (HdfGroup subGroup : (Collection<HdfGroup>) results.getGroups().values()) {
                for (HdfDatasetAccess dataset : (Collection<HdfDatasetAccess>) subGroup.getDatasets().values()) {
                    vars.add(toVariable(dataset));
                }
            }
            return vars;
        });
        return result;
    }

    /**
     * Given coordinates "/external_variables/S1:::/time_group/time60", the part after ":::" splits
     * on "/" into "", "time_group" and "time60", so the id is time60; a path "/results/S1/name"
     * yields S1 the same way. Setting the time to the group's start loads the group from the file
     * on first use.
     */
    private SpatialVariable toVariable(HdfDatasetAccess dataset) {
        SpatialVariable result = new SpatialVariable(VariableNames.fromStandardName(dataset.getName()));
        Object attr = dataset.getAttribute("coordinates");
        if (attr != null && attr instanceof String) {
            String groupId = ((String) attr).split(":::")[1].split("/")[2];
            if (!entries.containsKey(groupId)) {
                entries.put(groupId, new TimeGroup(hdfFile, groupId));
            }
            result.setDssType(dataset.getPath().split("/")[2]);
            result.setWriteInterval(((TimeGroup) entries.get(groupId)).getIntervalMinutes());
            result.setTime(TimeUtil.toHecTime(((TimeGroup) entries.get(groupId)).getStartTime()));
        }
        Object units = dataset.getAttribute("units");
        if (units != null && units instanceof String) {
            result.setUnitSystem(Units.getUnitSystemForUnits((String) units));
        }
        return result;
    }

    /**
     * Finds a cached group with the variable's interval; if none, reading the variable's dataset
     * through toVariable registers its group first.
     */
    public NavigableSet readTimes(SpatialVariable spatialVariable) {

        return (NavigableSet) hdfFile.perform(() -> {
            TimeGroup group = null;
            for (TimeGroup timeGroup : (Collection<TimeGroup>) entries.values()) {
                if (timeGroup.getIntervalMinutes() == spatialVariable.getWriteInterval()) {
                    group = timeGroup;
                    break;
                }
            }
            if (group == null) {
                toVariable(hdfFile.openDataset(resultsPath(spatialVariable.getDssType(), spatialVariable.getType())));
                group = (TimeGroup) entries.get(TimeGroup.idFor(spatialVariable.getWriteInterval()));
            }
            return group.getTimes();
        });
    }

    @Override
    public boolean loadValues(Collection spatialVariables) {
        Boolean result = (Boolean) hdfFile.perform(() -> {
            Boolean result1 = true;
            for (SpatialVariable v : (Collection<SpatialVariable>) spatialVariables) {
                double[] vals = readValues(v);
                if (vals != null) {
                    v.allocate(vals.length);
                    v.setValues(vals, v.getUnits());
                } else {
                    result1 = false;
                }
            }
            return result1;
        });
        return result != null && result;
    }

    /**
     * Reads the single row at the variable's time, using the same row arithmetic as queueFrames; a
     * row outside 0 to stepCount-1 raises HdfException inside perform. Needs the variable's time
     * group in entries.
     */
    public double[] readValues(SpatialVariable spatialVariable) {
        double[] result = (double[]) hdfFile.perform(() -> {
            HdfDatasetAccess dataSet = hdfFile.openDataset(resultsPath(spatialVariable.getDssType(), spatialVariable.getType()));
            TimeGroup timeGroup = (TimeGroup) entries.get(TimeGroup.idFor(spatialVariable.getWriteInterval()));
            long row = TimeGroup.countSteps(timeGroup.getStartTime(), TimeUtil.toZonedDateTime(spatialVariable.getTime()), spatialVariable.getWriteInterval()) - 1;
            if (row >= 0 && row < timeGroup.getStepCount()) {
                return dataSet.readRow(row, dataSet.getName());
            }
            throw new HdfException("Unable to read " + spatialVariable
                    + " at time " + spatialVariable.getTime()
                    + " is outside of dataset time bounds ("
                    + timeGroup.getStartTime()
                    + "-"
                    + timeGroup.getEndTime() + ")");
        });
        return result;
    }

    @Override
    public double[] readValuesBetween(SpatialVariable spatialVariable, ZonedDateTime startTime, ZonedDateTime endTime) {
        double[] results = (double[]) hdfFile.perform(() -> {
            HdfDatasetAccess dataSet = hdfFile.openDataset(resultsPath(spatialVariable.getDssType(), spatialVariable.getType()));
            TimeGroup timeGroup = (TimeGroup) entries.get(TimeGroup.idFor(spatialVariable.getWriteInterval()));
            long firstRow = TimeGroup.countSteps(timeGroup.getStartTime(), startTime, spatialVariable.getWriteInterval()) - 1;
            long lastRow = TimeGroup.countSteps(timeGroup.getStartTime(), endTime, spatialVariable.getWriteInterval()) - 1;
            if (firstRow >= 0 && firstRow < timeGroup.getStepCount()) {
                return dataSet.readRows(firstRow, lastRow, dataSet.getName());
            }
            throw new HdfException("Unable to read " + spatialVariable
                    + " at time " + spatialVariable.getTime()
                    + " is outside of dataset time bounds ("
                    + timeGroup.getStartTime()
                    + "-"
                    + timeGroup.getEndTime() + ")");
        });
        return results;
    }

    @Override
    public void close() {
        buffer = null;
        // The stop task goes to the back of the queue, so the writer thread finishes every earlier
        // batch before leaving its loop, and join waits for that before the file is closed; an
        // interrupt restores the flag and closes without waiting.
        writeQueue.add((Runnable) () -> writing = false);
        if (writerThread != null) {
            try {
                writerThread.join();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        hdfFile.close();
    }
}
