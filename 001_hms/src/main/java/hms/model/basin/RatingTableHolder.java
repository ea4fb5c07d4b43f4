/*
 * Keeps a basin element's reference to a stage-flow rating table by name and answers lookups
 * against it. Setting a name or a table replaces the RatingTableListener attached to the resolved
 * table, and that listener relays table edits to the element. getTable reads the table through the
 * listener; when none is attached, it looks the table up again in ModelRegistry by name. Lookup
 * methods return one negative sentinel when no table is found. lookupStages reports problems
 * through ErrorProcessor and a status code instead of throwing.
 */
package hms.model.basin;

import hec.model.PairedValues;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.DataComparators;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;
import hms.model.data.math.ExtrapolatingLinearInterpolator;

import java.io.PrintWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.UnivariateFunction;

/**
 * Rating table reference held by a basin element.
 *
 */
public class RatingTableHolder {
    private static Logger LOG = Logger.getLogger(RatingTableHolder.class.getName());
    protected String ratingTableName;
    protected BasinElement4 basin;
    /**
     * This field is null whenever no name is set or the named table was not found. Every
     * replacement path detaches the old listener before dropping it.
     */
    private RatingTableListener tableListener;

    public RatingTableHolder(BasinElement4 owner) {
        this.basin = owner;
        this.ratingTableName = "";
        this.tableListener = null;
    }

    public void clearListener() {
        if (this.tableListener != null) {
            this.tableListener.detach();
            this.tableListener = null;
        }
    }

    /**
     * A missing listener surfaces as NullPointerException, which is logged. With
     * createEmptyIfNotFound the table is then looked up by name and type; otherwise null is
     * returned. Every caller in this class passes true.
     */
    TableData getTable(boolean createEmptyIfNotFound) {
        try {
            return (TableData) this.tableListener.getPairedData();
        } catch (NullPointerException e) {
            LOG.log(Level.WARNING, e, e::getMessage);
            if (createEmptyIfNotFound) {
                return ModelRegistry.findPointAlt(this.ratingTableName, PairedDataType.STAGE_FLOW_TABLE);
            }
            return null;
        }
    }

    protected BasinElement4 getBasin() {
        return this.basin;
    }

    public void setRatingTableName(String name) {
        // Acts only when the name differs from the current one by nameComparator or either side is
        // null, so repeating the same name sends no notification.
        if (this.ratingTableName == null || name == null || DataComparators.nameComparator().compare(this.ratingTableName, name) != 0) {
            this.ratingTableName = name;
            if (this.tableListener != null) {
                this.tableListener.detach();
                this.tableListener = null;
            }
            // A null or empty name leaves no listener. A name that ModelRegistry cannot resolve is
            // kept but also leaves no listener, so later lookups retry by name through getTable.
            if (this.ratingTableName != null && this.ratingTableName.length() > 0) {
                TableData newTable = ModelRegistry.findPointAlt(this.ratingTableName, PairedDataType.STAGE_FLOW_TABLE);
                if (newTable != null) {
                    this.tableListener = new RatingTableListener(this, this, newTable);
                }
            }
            // The element is notified even when the new table could not be resolved.
            getBasin().elementChanged();
        }
    }

    public void setRatingTable(PairedData ratingTable) {
        // Passing null clears a set name to empty. Passing null when the name is already empty or
        // null changes nothing and sends no notification.
        if (this.ratingTableName == null || ratingTable == null || DataComparators.nameComparator().compare(this.ratingTableName, ratingTable.getFullName()) != 0) {
            if ((this.ratingTableName != null && this.ratingTableName.length() != 0) || ratingTable != null) {
                if (ratingTable == null) {
                    this.ratingTableName = "";
                    if (this.tableListener != null) {
                        this.tableListener.detach();
                        this.tableListener = null;
                    }
                } else {
                    this.ratingTableName = ratingTable.getFullName();
                    if (this.tableListener != null) {
                        this.tableListener.detach();
                        this.tableListener = null;
                    }
                    // The table must be a TableData or the cast throws ClassCastException; any
                    // earlier listener was detached just above, so only one is kept.
                    this.tableListener = new RatingTableListener(this, this, (TableData) ratingTable);
                }
                getBasin().elementChanged();
            }
        }
    }

    public String getRatingTableName() {
        return this.ratingTableName;
    }

    /**
     * Converts each of the first numStageFlows stages into a flow and writes it into stageFlows;
     * both arrays need at least that many entries. Returns -1 when there is no table or the X and
     * Y counts differ. Returns 0, leaving the results untouched, when the table has fewer than two
     * points. Otherwise returns 0, -2 if any stage lies below the table's Y range, or -3 if any
     * lies above it and none below. For example, stages {1, 5} against a range of 2 to 10 give -2.
     */
    public int lookupStages(int numStageFlows, double[] usingStageValues, double[] stageFlows) {
        int status = 0;
        TableData table = getTable(true);
        String ratingName = getRatingTableName();
        if (table == null) {
            Object[] oArr = {ratingName, getBasin().getName(), getBasin().getElementKind().name()};
            ErrorProcessor.notifyError(41383, oArr, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return -1;
        } else if (table.getXCount() == 0) {
            Object[] oArr2 = {ratingName, getBasin().getName()};
            ErrorProcessor.notifyError(41384, oArr2, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return 0;
        } else if (table.getXCount() < 2) {
            Object[] oArr3 = {ratingName, getBasin().getName()};
            ErrorProcessor.notifyError(41385, oArr3, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            return 0;
        } else if (table.getXCount() != table.getYCount()) {
            Object[] oArr4 = {ratingName, getBasin().getName()};
            ErrorProcessor.notifyError(41380, oArr4, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return -1;
        } else {
            boolean tooLow = false;
            boolean tooHigh = false;
            for (int i = 0; i < numStageFlows; i++) {
                // Stages are checked against the Y range and converted with interpolateX, so the
                // table's Y column holds stage and its X column holds flow.
                if (usingStageValues[i] < table.getMinY(getBasin().getUnitSystem())) {
                    tooLow = true;
                    stageFlows[i] = -3.4028234663852886E38d;
                    continue;
                } else if (usingStageValues[i] > table.getMaxY(getBasin().getUnitSystem())) {
                    tooHigh = true;
                    stageFlows[i] = -3.4028234663852886E38d;
                    continue;
                }
                try {
                    stageFlows[i] = table.interpolateX(usingStageValues[i], getBasin().getUnitSystem());
                } catch (IllegalArgumentException e) {
                    LOG.log(Level.WARNING, e, e::getMessage);
                    // An interpolation failure for one stage stores the sentinel for that entry,
                    // and the loop continues with the rest.
                    stageFlows[i] = -3.4028234663852886E38d;
                }
            }
            // A too-low stage takes precedence, so only one message is sent even when stages fall
            // on both sides of the range.
            if (tooLow) {
                Object[] oArr5 = {getBasin().getName(), ratingName};
                ErrorProcessor.notifyError(41387, oArr5, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                status = -2;
            } else if (tooHigh) {
                Object[] oArr6 = {getBasin().getName(), ratingName};
                ErrorProcessor.notifyError(41388, oArr6, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                status = -3;
            }
            return status;
        }
    }

    public double interpolateY(double usingX, boolean extrapolate) {
        double result;
        TableData table = getTable(true);
        if (table == null) {
            return -3.4028234663852886E38d;
        }
        double result2 = -3.4028234663852886E38d;
        if (extrapolate) {
            PairedValues workingValues = table.getPairedValues(getBasin().getUnitSystem());
            // With extrapolate set, the table's X and Y arrays are fed to
            // ExtrapolatingLinearInterpolator and the resulting function is evaluated; an
            // IllegalArgumentException from it yields the sentinel.
            try {
                UnivariateFunction ufunction = new ExtrapolatingLinearInterpolator().interpolate(workingValues.getXArray(), workingValues.getYArray());
                result = ufunction.value(usingX);
            } catch (IllegalArgumentException e) {
                LOG.log(Level.WARNING, e, e::getMessage);
                result = -3.4028234663852886E38d;
            }
        } else {
            result = table.interpolateY(usingX, getBasin().getUnitSystem());
        }
        return result;
    }

    public double interpolateX(double usingY, boolean extrapolate) {
        double result;
        TableData table = getTable(true);
        if (table == null) {
            return -3.4028234663852886E38d;
        }
        double result2 = -3.4028234663852886E38d;
        if (extrapolate) {
            PairedValues workingValues = table.getPairedValues(getBasin().getUnitSystem());
            // Same as interpolateY with the arrays swapped, so the function maps Y back to X.
            try {
                UnivariateFunction ufunction = new ExtrapolatingLinearInterpolator().interpolate(workingValues.getYArray(), workingValues.getXArray());
                result = ufunction.value(usingY);
            } catch (IllegalArgumentException e) {
                LOG.log(Level.WARNING, e, e::getMessage);
                result = -3.4028234663852886E38d;
            }
        } else {
            result = table.interpolateX(usingY, getBasin().getUnitSystem());
        }
        return result;
    }

    public double getXValue(int index) {
        TableData table = getTable(true);
        if (table != null) {
            return table.getMinY(index);
        }
        return -3.4028234663852886E38d;
    }

    public double getYValue(int index) {
        TableData table = getTable(true);
        if (table != null) {
            return table.getMaxY(index);
        }
        return -3.4028234663852886E38d;
    }

    public double getXMin(int index) {
        TableData table = getTable(true);
        if (table != null) {
            return table.getMinX(index);
        }
        return -3.4028234663852886E38d;
    }

    public double getYMin(int index) {
        TableData table = getTable(true);
        if (table != null) {
            return table.getMaxX(index);
        }
        return -3.4028234663852886E38d;
    }

    protected boolean hasValidTable() {
        boolean hasTable = false;
        TableData table = getTable(true);
        try {
            // A missing table raises NullPointerException here, which is logged and leaves the
            // result false.
            hasTable = table.isValid();
        } catch (NullPointerException e) {
            LOG.log(Level.WARNING, e, e::getMessage);
        }
        return hasTable;
    }

    public int writeSummary(PrintWriter out) {
        String ratingTableName = getRatingTableName();
        // Writes nothing for a null or empty name and always returns 0.
        if (ratingTableName != null && ratingTableName.length() > 0) {
            out.println("     Rating Table Name: " + ratingTableName);
        }
        return 0;
    }
}
