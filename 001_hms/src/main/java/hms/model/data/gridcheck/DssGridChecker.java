/*
 * Validates one DSS grid data source. It confirms the DSS file exists, lists every record that
 * matches the record's path template with any D and E part, and reads each grid in turn. Each
 * grid's cell size, lower-left corner, cell counts, spatial reference and other non-time
 * properties are compared with the grid read just before it. Each path is also passed to a
 * GridDataValidator for its parameter, data type and unit rules. Findings go out as "error" events
 * and progress as "progress" percentages to listeners added beforehand, and cancel sets an atomic
 * flag that the loop reads after each path.
 */
package hms.model.data.gridcheck;

import hec.heclib.dss.DSSPathname;
import hec.heclib.grid.GridInfo;
import hec.heclib.grid.GriddedData;
import hec.heclib.util.HecTime;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.GridRecord;
import hms.model.data.GridType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Checks validity of a single grid record (corresponding to a single data
 * source).
 */
public class DssGridChecker implements GridChecker {

    /**
     * Read from the record once at construction, so later changes to the record are not seen by
     * this checker.
     */
    private final String name;
    private final String fileName;
    private final String pathTemplate;
    private final GridType category;
    private final AtomicBoolean cancelled;
    private final PropertyChangeSupport support;
    
    public DssGridChecker(GridRecord record) {
        this.name = record.getName5();
        this.fileName = record.getFileName();
        this.pathTemplate = record.getDssPathname();
        this.category = record.getGridTypeEnum();        
        
        this.cancelled = new AtomicBoolean();
        this.support = new PropertyChangeSupport(this);
    }    
    
    /**
     * Validation includes several steps:
     * <ul>
     * <li> checking whether the paths are valid: parameter, data type, and units
     * fit the grid type
     * </li>
     * <li> checking whether all paths have the same grid properties (cell size,
     * number of columns/rows, etc.)
     * </li>
     * </ul>
     * @return true if valid, false otherwise
     */
    @Override
    public boolean validate() {
        
        boolean isValid = true;
        
        // check that file exists
        if (Files.notExists(Paths.get(this.fileName))) {        
            String[] args = {this.fileName};
            String message = ErrorProcessor.getFormattedMessage(
                    ErrorLevel.ERROR, 19902, args);
            
            support.firePropertyChange("error", null, message);
            // A missing file ends validation at once, with no progress events. Files.notExists is
            // false when existence cannot be determined, so in that case the check goes on to the
            // catalog.
            return false;
        }        
        
        // check that there are data paths in the data source
        DSSPathname pattern = new DSSPathname(pathTemplate);
        // Wildcarding the D and E parts makes the catalog list every time window for the
        // template's other parts.
        pattern.setDPart("*");
        pattern.setEPart("*");
        
        GriddedData gdata = new GriddedData();
        gdata.setDSSFileName(this.fileName);
        
        String[] paths = gdata.getCatalog(true, pattern.toString());
        // When no records match, validation ends with a single error and no progress events.
        if (paths.length == 0) {
            Object[] args = {fileName, pattern};
            String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19903, args);
            support.firePropertyChange("error", null, msg);
            return false;
        }
        
        // The first grid seeds the comparison, so the first loop pass compares paths[0] with
        // itself and can fail only the per-path data rules.
        gdata.setPathname(paths[0]);
        GridInfo prevInfo = gdata.retrieveGriddedData();
        
        GridDataValidator dataValidator = new GridDataValidator(this.category);
        // The method reference resolves to the event-taking overload of firePropertyChange.
        // Validator events therefore reach this checker's listeners unchanged, with the validator
        // as their source.
        dataValidator.addListener(this.support::firePropertyChange);
        
        // compare all paths
        AtomicInteger done = new AtomicInteger();
        // Each grid is compared with the one before it, not with the first. For grids A, A, B, A,
        // the third is flagged against the second and the fourth against the third.
        for (String path : paths) {
            
            gdata.setPathname(path);
            GridInfo info = gdata.retrieveGriddedData();
            
            // log if a different cell size is found 
            DSSPathname dpath = new DSSPathname(gdata.pathname());
            // Float.compare compares the cell sizes exactly, with no tolerance, and treats two NaN
            // sizes as equal.
            if (Float.compare(info.getCellSize(), prevInfo.getCellSize()) != 0) {
                Object[] args = {dpath};
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19905, args);
                support.firePropertyChange("error", null, msg);
                isValid = false;
            }

            // log if a different lower-left corner is found 
            if (info.getLowerLeftCellX() != prevInfo.getLowerLeftCellX() ||
                info.getLowerLeftCellY() != prevInfo.getLowerLeftCellY()) {
                Object[] args = {dpath};
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19906, args);
                support.firePropertyChange("error", null, msg);
                isValid = false;
            }
            
            // log if a different number of cells is found 
            if (info.getNumberOfCellsX() != prevInfo.getNumberOfCellsX() ||
                info.getNumberOfCellsY() != prevInfo.getNumberOfCellsY()) {
                Object[] args = {dpath};
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19907, args);
                support.firePropertyChange("error", null, msg);
                isValid = false;
            }
            
            // log if a different spatial reference system is found
            if (!info.getSpatialReferenceSystem().equals(prevInfo.getSpatialReferenceSystem())) {
                Object[] args = {dpath};
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19916, args);
                support.firePropertyChange("error", null, msg);
                isValid = false;
            }
            
            // note if the duration of the time window differs
            if (!this.sameTimeWindow(prevInfo, info)) {
                // Only a NOTE: a differing window length does not change isValid.
                Object[] args = {dpath};
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.NOTE, 19917, args);
                support.firePropertyChange("error", null, msg);
            }
            
            // log if the grids differ in anything other than start/end times
            if (!this.sameGridIgnoringTime(prevInfo, info)) {
                Object[] args = {dpath};
                String msg = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19915, args);
                support.firePropertyChange("error", null, msg);
                isValid = false;
            }
            
            // check D-part, E-part, parameter, data type, and units of each path
            try {
                // dpath is taken from gdata.pathname() after retrieval, and the validator may fire
                // several events for it.
                if (!dataValidator.validate(dpath, info)) {
                    isValid = false;
                }
            }
            // if grid type is not supported, there will be no data validation
            catch (UnsupportedOperationException ex) {
                // An unsupported grid type is reported once for every path and does not make the
                // result invalid.
                support.firePropertyChange("error", null, ex.getMessage());
            }

            // Moving the reference grid forward here is what makes the comparisons pairwise.
            prevInfo = info;
            
            // calculate progress percentage
            int percentage = (int) ((float)done.incrementAndGet() / paths.length * 100);
            // Uses float division, so with 3 paths the events carry 33, 66 and 100.
            support.firePropertyChange("progress", null, percentage);
            
            if (this.cancelled.get()) {
                // Cancellation is checked only after a full path is done, and returns true without
                // reading the remaining paths.
                return true;
            }
        }
        
        gdata.done();
        
        return isValid;
    }

    /**
     * Compares the lengths of the two time windows in minutes, not their positions. For example,
     * 00:00 to 01:00 and 06:00 to 07:00 both give 60 and match.
     */
    private boolean sameTimeWindow(GridInfo info1, GridInfo info2) {        
        
        HecTime startTime = new HecTime(info1.getStartTime());
        HecTime endTime = new HecTime(info1.getEndTime());
        long duration1 = endTime.getMinutes() - startTime.getMinutes();
        
        startTime = new HecTime(info2.getStartTime());
        endTime = new HecTime(info2.getEndTime());
        long duration2 = endTime.getMinutes() - startTime.getMinutes();
        
        return duration1 == duration2; 
    }
    
    private boolean sameGridIgnoringTime(GridInfo prev, GridInfo current) {
        
        // Works on new GridInfo objects built from the inputs and gives both the same epoch start
        // and end, so equals depends only on the remaining fields.
        GridInfo info1 = new GridInfo(prev);
        GridInfo info2 = new GridInfo(current);      
        
        info1.setGridTimes(new Date(0), new Date(0));
        info2.setGridTimes(new Date(0), new Date(0));
        
        return info1.equals(info2);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void cancel() {
        // Only sets the flag; validate sees it after it finishes the path in progress.
        this.cancelled.set(true);
    }

    @Override
    public void addListener(PropertyChangeListener listener) {
        this.support.addPropertyChangeListener(listener);
    }    
}
