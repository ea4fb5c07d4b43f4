/*
 * Holds a canvas element's position, a second "from" position and an optional label position, and
 * tells its owner when any of them really changes. Every setter compares the new values with the
 * current ones within TOLERANCE and returns without calling owner.markModified when nothing moved
 * past it. The string setters parse with HecDouble and return -1 on a parse failure, leaving the
 * values as they were. readProperties feeds key and value entries into those setters, and
 * writeDescription prints the values as text, leaving out zero "from" coordinates and a hidden
 * label.
 */
package hms.model;

import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonInclude;

import hec.heclib.util.HecDouble;

import hms.CanvasValueFilter;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.List;

/**
 * This class contains the canvas positioning information for a method element. This is to be used by composition by the method element.
 */
@JsonInclude(value=JsonInclude.Include.CUSTOM, valueFilter=CanvasValueFilter.class)
public class CanvasPosition {

    /**
     * Receives markModified after each change that passes the tolerance check, so it must be
     * non-null whenever a setter can change a value.
     */
    protected DataSourceChange owner;

    protected double canvasX;

    protected double canvasY;

    /**
     * Kept alongside the canvas position; writeDescription treats an exact 0 here as unset and
     * leaves it out.
     */
    protected double fromCanvasX;

    protected double fromCanvasY;

    protected double labelX;

    protected double labelY;

    /**
     * Becomes true through setLabelPosition, including the label string setters, and false through
     * resetLabel; setLabelX and setLabelY leave it unchanged.
     */
    protected boolean labelVisible;

    /**
     * A change smaller than this on every compared coordinate is ignored: moving from 10.0 to
     * 10.0000005 differs by 5e-7 and leaves both the value and the owner's modified state alone.
     */
    private static double TOLERANCE = 1.0E-6D;

    /**
     * Copies all seven values but binds them to the new owner, and does not mark that owner
     * modified.
     */
    public CanvasPosition(DataSourceChange owner, CanvasPosition copyPosition) {
        this.owner = owner;
        this.canvasX = copyPosition.getCanvasX();
        this.canvasY = copyPosition.getCanvasY();
        this.fromCanvasX = copyPosition.getFromCanvasX();
        this.fromCanvasY = copyPosition.getFromCanvasY();
        this.labelVisible = copyPosition.isLabelVisible();
        this.labelX = copyPosition.getLabelX();
        this.labelY = copyPosition.getLabelY();
    }

    /**
     * Starts with the label hidden at (0, 0), and does not mark the owner modified.
     */
    public CanvasPosition(DataSourceChange owner, double canvasX, double canvasY, double fromCanvasX, double fromCanvasY) {
        this.owner = owner;
        this.canvasX = canvasX;
        this.canvasY = canvasY;
        this.fromCanvasX = fromCanvasX;
        this.fromCanvasY = fromCanvasY;
        this.resetLabel();
    }

    private void resetLabel() {
        this.labelVisible = false;
        this.labelX = 0.0D;
        this.labelY = 0.0D;
    }

    public void setCanvasPosition(double newCanvasX, double newCanvasY) {
        double changeX = Math.abs(newCanvasX - this.canvasX);
        double changeY = Math.abs(newCanvasY - this.canvasY);
        // Both axes must be within tolerance to skip; if only one moved, both are assigned and the
        // owner is marked once.
        if (changeX < TOLERANCE && changeY < TOLERANCE) {
            return;
        }
        this.canvasX = newCanvasX;
        this.canvasY = newCanvasY;
        this.owner.markModified();
    }

    public void setPositions(double newCanvasX, double newCanvasY, double newFromCanvasX, double newFromCanvasY) {
        double changeX = Math.abs(newCanvasX - this.canvasX);
        double changeY = Math.abs(newCanvasY - this.canvasY);
        double changeFromX = Math.abs(newFromCanvasX - this.fromCanvasX);
        double changeFromY = Math.abs(newFromCanvasY - this.fromCanvasY);
        // One check covers all four values: any one moving past tolerance rewrites all four and
        // calls markModified a single time.
        if (changeX < TOLERANCE && changeY < TOLERANCE && changeFromX < TOLERANCE && changeFromY < TOLERANCE) {
            return;
        }
        this.canvasX = newCanvasX;
        this.canvasY = newCanvasY;
        this.fromCanvasX = newFromCanvasX;
        this.fromCanvasY = newFromCanvasY;
        this.owner.markModified();
    }

    public int setCanvasXFromString(String valueString) {
        HecDouble hecDouble = new HecDouble();
        // HecDouble.set returns nonzero when the text cannot be parsed; the position is then left
        // untouched and -1 is returned.
        int rc = hecDouble.set(valueString);
        if (rc != 0)
            return -1;
        setCanvasPosition(hecDouble.value(), this.canvasY);
        return 0;
    }

    public int setCanvasYFromString(String valueString) {
        HecDouble hecDouble = new HecDouble();
        int rc = hecDouble.set(valueString);
        if (rc != 0)
            return -1;
        setCanvasPosition(this.canvasX, hecDouble.value());
        return 0;
    }

    public void setCanvasX(double newX) {
        setCanvasPosition(newX, this.canvasY);
    }

    public void setCanvasY(double newY) {
        setCanvasPosition(this.canvasX, newY);
    }

    public int setFromCanvasXFromString(String valueString) {
        HecDouble hecDouble = new HecDouble();
        int rc = hecDouble.set(valueString);
        if (rc != 0)
            return -1;
        setFromCanvasPosition(hecDouble.value(), this.fromCanvasY);
        return 0;
    }

    public void setFromCanvasX(double newX) {
        setFromCanvasPosition(newX, this.fromCanvasY);
    }

    public void setFromCanvasY(double newY) {
        setFromCanvasPosition(this.fromCanvasX, newY);
    }

    public int setFromCanvasYFromString(String valueString) {
        HecDouble hecDouble = new HecDouble();
        int rc = hecDouble.set(valueString);
        if (rc != 0)
            return -1;
        setFromCanvasPosition(this.fromCanvasX, hecDouble.value());
        return 0;
    }

    public void setFromCanvasPosition(double newFromCanvasX, double newFromCanvasY) {
        double changeX = Math.abs(newFromCanvasX - this.fromCanvasX);
        double changeY = Math.abs(newFromCanvasY - this.fromCanvasY);
        if (changeX < TOLERANCE && changeY < TOLERANCE)
            return;
        this.fromCanvasX = newFromCanvasX;
        this.fromCanvasY = newFromCanvasY;
        this.owner.markModified();
    }

    public void setLabelPosition(double newLabelX, double newLabelY) {
        double changeX = Math.abs(newLabelX - this.labelX);
        double changeY = Math.abs(newLabelY - this.labelY);
        if (changeX < TOLERANCE && changeY < TOLERANCE)
            return;
        this.labelX = newLabelX;
        this.labelY = newLabelY;
        // Moving the label through this method shows it, but only when the move passes tolerance:
        // on a new position with the label at (0, 0), setLabelPosition(0, 0) returns early and the
        // label stays hidden.
        this.labelVisible = true;
        this.owner.markModified();
    }

    public void setLabelX(double newLabelX) {
        double change = Math.abs(newLabelX - this.labelX);
        if (change < TOLERANCE)
            return;
        // Unlike setLabelPosition, this leaves labelVisible as it is, so a hidden label stays
        // hidden.
        this.labelX = newLabelX;
        this.owner.markModified();
    }

    public int setLabelXFromString(String valueString) {
        HecDouble hecDouble = new HecDouble();
        int rc = hecDouble.set(valueString);
        if (rc != 0)
            return -1;
        // Goes through setLabelPosition, so a parsed value that moves the label also makes it
        // visible, unlike setLabelX.
        setLabelPosition(hecDouble.value(), this.labelY);
        return 0;
    }

    public void setLabelY(double newLabelY) {
        double change = Math.abs(newLabelY - this.labelY);
        if (change < TOLERANCE)
            return;
        this.labelY = newLabelY;
        this.owner.markModified();
    }

    public int setLabelYFromString(String valueString) {
        HecDouble hecDouble = new HecDouble();
        int rc = hecDouble.set(valueString);
        if (rc != 0)
            return -1;
        setLabelPosition(this.labelX, hecDouble.value());
        return 0;
    }

    @JsonGetter("canvasX")
    public double getCanvasX() {
        return this.canvasX;
    }

    @JsonGetter("canvasY")
    public double getCanvasY() {
        return this.canvasY;
    }

    @JsonGetter("fromCanvasX")
    public double getFromCanvasX() {
        return this.fromCanvasX;
    }

    @JsonGetter("fromCanvasY")
    public double getFromCanvasY() {
        return this.fromCanvasY;
    }

    public double getLabelX() {
        return this.labelX;
    }

    public double getLabelY() {
        return this.labelY;
    }

    public boolean isLabelVisible() {
        return this.labelVisible;
    }

    void readProperties(List<PropertyEntry> propertyArray) {
        int arraySize = propertyArray.size();
        for (int i = 0; i < arraySize; i++) {
            PropertyEntry propertyEntry = propertyArray.get(i);
            // Entries already consumed are skipped. Each known key is marked processed before its
            // value is parsed, so a bad number is still consumed, and the setter's -1 is
            // discarded.
            if (!propertyEntry.processed) {
                // Keys are compared ignoring case. Each setter keeps the other coordinate at its
                // current value, so CanvasX and CanvasY give the same result in either order.
                if (propertyEntry.key.compareToIgnoreCase("CanvasX") == 0) {
                    propertyEntry.processed = true;
                    setCanvasXFromString(propertyEntry.value);
                } else if (propertyEntry.key.compareToIgnoreCase("CanvasY") == 0) {
                    propertyEntry.processed = true;
                    setCanvasYFromString(propertyEntry.value);
                } else if (propertyEntry.key.compareToIgnoreCase("FromCanvasX") == 0) {
                    propertyEntry.processed = true;
                    setFromCanvasXFromString(propertyEntry.value);
                } else if (propertyEntry.key.compareToIgnoreCase("FromCanvasY") == 0) {
                    propertyEntry.processed = true;
                    setFromCanvasYFromString(propertyEntry.value);
                } else if (propertyEntry.key.compareToIgnoreCase("LabelX") == 0) {
                    propertyEntry.processed = true;
                    setLabelXFromString(propertyEntry.value);
                } else if (propertyEntry.key.compareToIgnoreCase("LabelY") == 0) {
                    propertyEntry.processed = true;
                    setLabelYFromString(propertyEntry.value);
                } else if (propertyEntry.key.compareToIgnoreCase("FeatureID") == 0) {
                    propertyEntry.processed = true;
                }
            }
        }
    }

    void writeDescription(PrintWriter printWriter) {
        printWriter.println("     Canvas X: " + this.canvasX);
        printWriter.println("     Canvas Y: " + this.canvasY);
        // An exact zero is not printed, so a "from" value of 0 and one never set look the same in
        // the output.
        if (this.fromCanvasX != 0.0D)
            printWriter.println("     From Canvas X: " + this.fromCanvasX);
        if (this.fromCanvasY != 0.0D)
            printWriter.println("     From Canvas Y: " + this.fromCanvasY);
        // Label coordinates are printed only while the label is visible, so a label moved by
        // setLabelX or setLabelY alone is not written.
        if (this.labelVisible) {
            printWriter.println("     Label X: " + this.labelX);
            printWriter.println("     Label Y: " + this.labelY);
        }
    }
}
