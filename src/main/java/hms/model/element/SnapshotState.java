package hms.model.element;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.SubbasinElement;
import hms.model.basin.baseflow.BaseflowParameters;
import hms.model.data.DataComparators;
import hms.util.DataTimeUtil;
import hms.util.PropertyEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The state file of a snapshot (the snapshot's name with .state in the state directory): the
 * state of a basin's elements at the end of the run that took it, which a later run of the basin
 * starts from. Each subbasin with a baseflow method keeps the baseflow of its last step; a run
 * restored from the snapshot starts its recession from that discharge instead of the method's
 * initial discharge.
 */
public final class SnapshotState {

    private SnapshotState() {
    }

    /**
     * Takes a snapshot of the basin after the run's compute: the album's snapshot of that name at
     * the time (a new one, or the one of that name and time) gets the run and basin, and its state
     * file the elements' state. 0, or -1 when the name is taken at another time or the file
     * could not be written.
     */
    public static int save(SnapshotManager album, String name, HecTime time, String runName, Basin basin) {
        Snapshot snapshot = album.getOrCreateSnapshot(name, time, true);
        if (snapshot == null) {
            ErrorProcessor.notifyError(12414, new Object[] {name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        }
        snapshot.setRunId(runName);
        snapshot.setBasinName(basin.getName());
        File file = new File(DataTimeUtil.joinPath(DataComparators.getStateDirectory(), snapshot.getStateFileName()));
        file.getParentFile().mkdirs();
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            for (BasinElement4 element : basin.getElements()) {
                if (element instanceof SubbasinElement subbasin && subbasin.getBaseflowParameters() != null) {
                    writer.println("Subbasin: " + subbasin.getName());
                    writer.println("     Baseflow: " + subbasin.getBaseflowParameters().getStepBaseflow());
                    writer.println("End:");
                    writer.println();
                }
            }
        } catch (IOException e) {
            ErrorProcessor.notifyError(12406, new Object[] {name, file.getPath()}, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            return -1;
        }
        album.setDirty(true);
        return album.save(true);
    }

    /**
     * Starts the basin's run from a snapshot's state (a null name: from the methods' initial
     * conditions). 0, or -1 when the album has no snapshot of that name or its state file can't
     * be read.
     */
    public static int restore(SnapshotManager album, String name, Basin basin) {
        Map<String, Double> baseflows = new HashMap<>();
        if (name != null && !name.isEmpty()) {
            Snapshot snapshot = album == null ? null : album.getSnapshot(name);
            if (snapshot == null) {
                ErrorProcessor.notifyError(12416, new Object[] {name}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
            String path = DataTimeUtil.joinPath(DataComparators.getStateDirectory(), snapshot.getStateFileName());
            try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
                List<PropertyEntry> block = new ArrayList<>();
                while (DataTimeUtil.readBlock(reader, block, false, false) > 0) {
                    for (PropertyEntry e : block) {
                        if (e.key.equalsIgnoreCase("Baseflow")) {
                            baseflows.put(block.get(0).value, Double.parseDouble(e.value.trim()));
                        }
                    }
                }
            } catch (IOException | NumberFormatException e) {
                ErrorProcessor.notifyError(12411, new Object[] {path}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return -1;
            }
        }
        for (BasinElement4 element : basin.getElements()) {
            if (element instanceof SubbasinElement subbasin) {
                BaseflowParameters baseflow = subbasin.getBaseflowParameters();
                if (baseflow != null) {
                    baseflow.setStartDischarge(baseflows.getOrDefault(subbasin.getName(), Double.NaN));
                }
            }
        }
        return 0;
    }

    /** A subbasin renamed in the basin: the state files of the basin's snapshots keep its state under the new name. */
    public static void renameSubbasin(SnapshotManager album, String basinName, String oldName, String newName) {
        for (Object o : album.getSnapshots()) {
            Snapshot snapshot = (Snapshot) o;
            Path path = Path.of(DataComparators.getStateDirectory(), snapshot.getStateFileName());
            if (basinName.equals(snapshot.getBasinName()) && Files.isRegularFile(path)) {
                try {
                    List<String> lines = Files.readAllLines(path);
                    lines.replaceAll(l -> l.equals("Subbasin: " + oldName) ? "Subbasin: " + newName : l);
                    Files.write(path, lines);
                } catch (IOException e) {
                    ErrorProcessor.notifyError(12406, new Object[] {snapshot.getName(), path.toString()}, ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                }
            }
        }
    }
}
