/*
 * Reads grids from a GridRecord in consecutive fixed-length time windows, on whatever thread runs
 * it. Each result is wrapped in a GridEntry and handed to the record's loadQueue for a consumer to
 * take. The defaults are a 60-minute window and a span of 2, which is passed to readGrid.
 */
package hms.model.data;

import hec.heclib.grid.GridData;
import hec.heclib.util.HecTime;
import hec.heclib.util.intContainer;

public class GridReaderTask implements Runnable {
    private HecTime startTime;
    private HecTime endTime;
    private int intervalMinutes;
    private int span;
    private boolean stopRequested;
    final GridRecord source;

    public GridReaderTask(GridRecord source) {
        this.source = source;
        startTime = new HecTime();
        endTime = new HecTime();
        intervalMinutes = 60;
        span = 2;
    }

    /** Reads grids window by window and queues them on the source until the end time or an interrupt. */
    @Override
    public void run() {
        stopRequested = false;
        HecTime timeWindowStart = new HecTime(startTime);
        HecTime timeWindowEnd = new HecTime(startTime);
        timeWindowEnd.addMinutes(intervalMinutes);
        // With start 00:00, end 03:00 and 60 minutes, windows begin at 00:00, 01:00 and 02:00; a
        // window starting exactly at the end time is not read.
        while (!stopRequested && timeWindowStart.lessThan(endTime)) {
            GridData grid = null;
            intContainer gridIndex = new intContainer();
            grid = source.getGridDataBetween(timeWindowStart, timeWindowEnd, span, gridIndex);
            GridEntry entry = new GridEntry(source, grid, gridIndex);
            try {
                source.loadQueue.put(entry);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                stopRequested = true;
            }
            timeWindowStart.addMinutes(intervalMinutes);
            timeWindowEnd.addMinutes(intervalMinutes);
        }
        // An interrupted put ends the loop, and the queue is then emptied of the entries already
        // loaded.
        if (stopRequested) {
            source.loadQueue.clear();
        }
    }
}
