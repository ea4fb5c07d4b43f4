/*
 * A small replacement of an outside library class (hec.heclib.grid.GridInfo), written from the
 * project's own calls; only the members the project uses, plus what GriddedData needs to store
 * and read a header.
 *
 * The header of a grid record: the cells (lower-left cell index in x and y, counted in cell sizes
 * from the coordinate origin, the number of cells each way and the cell size), the units and
 * kind of the data (a DssDataType number), the time or time window of the grid, and summary
 * statistics of its values. The subclasses AlbersInfo, HrapInfo and SpecifiedGridInfo add the
 * coordinate system; this base has none.
 */
package hec.heclib.grid;

import hec.heclib.util.HecTime;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class GridInfo {

    /** Kinds of header, as stored. */
    static final int BASE = 0;
    static final int ALBERS = 1;
    static final int HRAP = 2;
    static final int SPECIFIED = 3;

    /** Undefined time. */
    static final int NO_TIME = Integer.MIN_VALUE;

    private static final long BASE_DAY = LocalDate.of(1899, 12, 31).toEpochDay();
    private static final String[] MONTHS = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL",
            "AUG", "SEP", "OCT", "NOV", "DEC"};

    private String dataUnits = "";
    private int dataType = -1;
    private int lowerLeftCellX;
    private int lowerLeftCellY;
    private int numberOfCellsX;
    private int numberOfCellsY;
    private float cellSize;
    /** Minutes since 31 December 1899 00:00, or NO_TIME. */
    private int startTime = NO_TIME;
    private int endTime = NO_TIME;
    private float maxValue = -Float.MAX_VALUE;

    public GridInfo() {
    }

    public GridInfo(GridInfo other) {
        this.dataUnits = other.dataUnits;
        this.dataType = other.dataType;
        this.lowerLeftCellX = other.lowerLeftCellX;
        this.lowerLeftCellY = other.lowerLeftCellY;
        this.numberOfCellsX = other.numberOfCellsX;
        this.numberOfCellsY = other.numberOfCellsY;
        this.cellSize = other.cellSize;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.maxValue = other.maxValue;
    }

    /** A copy of the same kind as the original. */
    public static GridInfo copy(GridInfo info) {
        if (info instanceof AlbersInfo a) {
            return new AlbersInfo(a);
        }
        if (info instanceof HrapInfo h) {
            return new HrapInfo(h);
        }
        if (info instanceof SpecifiedGridInfo s) {
            return new SpecifiedGridInfo(s);
        }
        return new GridInfo(info);
    }

    // ------------------------------------------------------------------ cells

    /** Sets the lower-left cell indices, the number of cells each way and the cell size. */
    public void setCellInfo(int lowerLeftX, int lowerLeftY, int cellsX, int cellsY, float size) {
        this.lowerLeftCellX = lowerLeftX;
        this.lowerLeftCellY = lowerLeftY;
        this.numberOfCellsX = cellsX;
        this.numberOfCellsY = cellsY;
        this.cellSize = size;
    }

    public int getLowerLeftCellX() {
        return lowerLeftCellX;
    }

    public int getLowerLeftCellY() {
        return lowerLeftCellY;
    }

    public int getNumberOfCellsX() {
        return numberOfCellsX;
    }

    public int getNumberOfCellsY() {
        return numberOfCellsY;
    }

    public float getCellSize() {
        return cellSize;
    }

    // ------------------------------------------------------------------ data

    public String getDataUnits() {
        return dataUnits;
    }

    public void setDataUnits(String units) {
        this.dataUnits = units == null ? "" : units;
    }

    /** The kind of data, a DssDataType number. */
    public int getDataType() {
        return dataType;
    }

    /** Sets the kind of data: 0 PER-AVER, 1 PER-CUM, 2 INST-VAL, 3 INST-CUM (DssDataType.fromInt). */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public double getMaxValue() {
        return maxValue;
    }

    /** Takes the largest value of the cells that are not missing (the missing value when none is). */
    void updateStatistics(float[] data) {
        float max = -Float.MAX_VALUE;
        if (data != null) {
            for (float v : data) {
                if (!Float.isNaN(v)) {
                    max = Math.max(max, v);
                }
            }
        }
        maxValue = max;
    }

    /** The coordinate system, as well-known text; empty for this base, which has none. */
    public String getSpatialReferenceSystem() {
        return "";
    }

    // ------------------------------------------------------------------ times

    public void setGridTimes(HecTime start, HecTime end) {
        startTime = start != null && start.isDefined() ? start.value() : NO_TIME;
        endTime = end != null && end.isDefined() ? end.value() : NO_TIME;
    }

    /** Sets the times from dates, read as UTC. */
    public void setGridTimes(Date start, Date end) {
        startTime = start == null ? NO_TIME : minutesOf(start);
        endTime = end == null ? NO_TIME : minutesOf(end);
    }

    private static int minutesOf(Date date) {
        long minutes = Math.floorDiv(date.getTime(), 60000L);
        return (int) (minutes + (LocalDate.of(1970, 1, 1).toEpochDay() - BASE_DAY) * 1440L);
    }

    /** The start as "01JAN2000:0100" (midnight as 2400 of the day before); empty when undefined. */
    public String getStartTime() {
        return format(startTime);
    }

    /** The end as "01JAN2000:0100" (midnight as 2400 of the day before); empty when undefined. */
    public String getEndTime() {
        return format(endTime);
    }

    int startMinutes() {
        return startTime;
    }

    int endMinutes() {
        return endTime;
    }

    static String format(int minutes) {
        return format(minutes, true);
    }

    /** A time as a D or E part, midnight as 2400 of the day before, or as 0000 when midnight2400 is false. */
    static String format(int minutes, boolean midnight2400) {
        if (minutes == NO_TIME) {
            return "";
        }
        long day = Math.floorDiv(minutes, 1440);
        int minute = (int) (minutes - day * 1440);
        if (minute == 0 && midnight2400) {
            day -= 1;
            minute = 1440;
        }
        LocalDate d = LocalDate.ofEpochDay(BASE_DAY + day);
        return String.format(Locale.ROOT, "%02d%s%04d:%02d%02d", d.getDayOfMonth(),
                MONTHS[d.getMonthValue() - 1], d.getYear(), minute / 60, minute % 60);
    }

    // ------------------------------------------------------------------ comparison and storage

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        GridInfo g = (GridInfo) o;
        return dataType == g.dataType && lowerLeftCellX == g.lowerLeftCellX
                && lowerLeftCellY == g.lowerLeftCellY && numberOfCellsX == g.numberOfCellsX
                && numberOfCellsY == g.numberOfCellsY && Float.compare(cellSize, g.cellSize) == 0
                && startTime == g.startTime && endTime == g.endTime
                && dataUnits.equalsIgnoreCase(g.dataUnits)
                && getSpatialReferenceSystem().equals(g.getSpatialReferenceSystem());
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataType, lowerLeftCellX, lowerLeftCellY, numberOfCellsX, numberOfCellsY,
                cellSize, startTime, endTime, dataUnits.toUpperCase(Locale.ROOT));
    }

    /** The kind of header, as stored. */
    int kind() {
        return BASE;
    }

    /** Writes what the kind adds to the base header. */
    void writeExtra(DataOutputStream out) throws IOException {
    }

    /** Reads what the kind adds to the base header. */
    void readExtra(DataInputStream in) throws IOException {
    }

    void write(DataOutputStream out) throws IOException {
        out.writeInt(kind());
        out.writeUTF(dataUnits);
        out.writeInt(dataType);
        out.writeInt(lowerLeftCellX);
        out.writeInt(lowerLeftCellY);
        out.writeInt(numberOfCellsX);
        out.writeInt(numberOfCellsY);
        out.writeFloat(cellSize);
        out.writeInt(startTime);
        out.writeInt(endTime);
        out.writeFloat(maxValue);
        writeExtra(out);
    }

    static GridInfo read(DataInputStream in) throws IOException {
        GridInfo g = switch (in.readInt()) {
            case ALBERS -> new AlbersInfo();
            case HRAP -> new HrapInfo();
            case SPECIFIED -> new SpecifiedGridInfo();
            default -> new GridInfo();
        };
        g.dataUnits = in.readUTF();
        g.dataType = in.readInt();
        g.lowerLeftCellX = in.readInt();
        g.lowerLeftCellY = in.readInt();
        g.numberOfCellsX = in.readInt();
        g.numberOfCellsY = in.readInt();
        g.cellSize = in.readFloat();
        g.startTime = in.readInt();
        g.endTime = in.readInt();
        g.maxValue = in.readFloat();
        g.readExtra(in);
        return g;
    }
}
