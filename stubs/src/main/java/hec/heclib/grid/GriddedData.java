/*
 * A small replacement of an outside library class (hec.heclib.grid.GriddedData), written from the
 * project's own calls; only the members the project uses, plus storeGriddedData, through which
 * grid writers (the forecast grid import) put grids into a store.
 *
 * Grid records in a store file (see hec.heclib.dss.DssStore), stored as a header (GridInfo) and
 * one float per cell. A grid is named by a pathname whose D part is its time, or the start of its
 * time window, and whose E part is blank or the end of the window ("01JAN2000:0100"). Midnight is
 * written as 2400 of the day before, unless setGridTime is asked for 0000 of the next day.
 *
 * Status of retrieveGriddedData(data, grid, status): 0, -1 when there is no grid record of that
 * name (or no file), -2 when the record cannot be read.
 */
package hec.heclib.grid;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssStore;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

public class GriddedData extends HecDataManager {

    private String pathname = "";

    public GriddedData() {
    }

    public void setPathname(String pathname) {
        this.pathname = pathname == null ? "" : pathname;
    }

    public String pathname() {
        return pathname;
    }

    /** Sets the A, B, C and F parts; the D and E parts (the times) stay. */
    public void setGriddedPathnameParts(String a, String b, String c, String f) {
        DSSPathname p = new DSSPathname(pathname);
        p.setAPart(a);
        p.setBPart(b);
        p.setCPart(c);
        p.setFPart(f);
        pathname = p.pathname();
    }

    /** Names the grid of one instant: D part the time, E part blank. */
    public void setGridTime(HecTime time) {
        setGridTime(time, Boolean.FALSE);
    }

    /**
     * Names the grid of one instant; with nextDayMidnight true a time at midnight is written as
     * 0000 of the next day rather than 2400 of the day before.
     */
    public void setGridTime(HecTime time, Boolean nextDayMidnight) {
        DSSPathname p = new DSSPathname(pathname);
        p.setDPart(GridInfo.format(time.value(), !Boolean.TRUE.equals(nextDayMidnight)));
        p.setEPart("");
        pathname = p.pathname();
    }

    /** Names the grid of a time window: D part the start, E part the end. */
    public void setGriddedTimeWindow(HecTime start, HecTime end) {
        DSSPathname p = new DSSPathname(pathname);
        p.setDPart(GridInfo.format(start.value()));
        p.setEPart(GridInfo.format(end.value()));
        pathname = p.pathname();
    }

    private DssStore gridStore() {
        return DssStore.of(DSSFileName());
    }

    public boolean isGridRecord(String pathname) {
        return !DSSFileName().isEmpty() && gridStore().kind(pathname) == DssStore.GRID;
    }

    /** The header of the named grid, or null when there is none. */
    public GridInfo retrieveGriddedData() {
        GridData grid = new GridData();
        int[] status = new int[1];
        retrieveGriddedData(false, grid, status);
        return status[0] == 0 ? grid.getGridInfo() : null;
    }

    /** Reads the named grid's header, and with withData its values, into grid. */
    public void retrieveGriddedData(boolean withData, GridData grid, int[] status) {
        if (!isGridRecord(pathname)) {
            status[0] = -1;
            return;
        }
        try {
            byte[] payload = gridStore().read(pathname);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
            GridInfo info = GridInfo.read(in);
            float[] data = null;
            if (withData) {
                data = new float[in.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = in.readFloat();
                }
            }
            grid.initGridData(data, info);
            status[0] = 0;
        } catch (IOException | RuntimeException e) {
            status[0] = -2;
        }
    }

    /**
     * Writes a grid under the current pathname; its header takes the largest value of the data.
     * Returns 0, or -1 when there is no file or pathname and -2 when it cannot be written.
     */
    public int storeGriddedData(GridInfo info, float[] data) {
        if (DSSFileName().isEmpty() || pathname.replace("/", "").isBlank()) {
            return -1;
        }
        info.updateStatistics(data);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(data.length * 4 + 256);
            DataOutputStream out = new DataOutputStream(bytes);
            info.write(out);
            out.writeInt(data.length);
            for (float v : data) {
                out.writeFloat(v);
            }
            out.flush();
            gridStore().write(pathname, DssStore.GRID, bytes.toByteArray());
            return 0;
        } catch (IOException e) {
            return -2;
        }
    }

    /** When the named grid was last written, in local time; undefined when there is no such grid. */
    public HecTime getLastWriteTime() {
        long millis = DSSFileName().isEmpty() ? 0 : gridStore().lastWritten(pathname);
        if (millis == 0) {
            return new HecTime();
        }
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
        long minutes = (t.toLocalDate().toEpochDay() - LocalDate.of(1899, 12, 31).toEpochDay()) * 1440L
                + t.getHour() * 60L + t.getMinute();
        return new HecTime((int) minutes, 1);
    }
}
