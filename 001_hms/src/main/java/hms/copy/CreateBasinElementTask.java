/*
 * Creates one element in the current basin model at given coordinates, or adds a break point when
 * the type is BREAK_POINT, and applies a note to it. The basin model is taken from ModelRegistry
 * on first use and released after each attempt. create returns the new element, or null when none
 * was made, and call returns the same.
 */
package hms.copy;

import hms.ErrorProcessor;
import hms.model.basin.Basin;
import hms.model.basin.BasinItem;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.element.ElementType;

import java.util.concurrent.Callable;

/**
 * Convenience class for on-thread creation of basin elements.
 * 
 *
 */
public class CreateBasinElementTask implements Callable {

    private BasinModel basinManager;
    private double startX;
    private double startY;
    private double endX;
    private double endY;
    private ElementType elementType;
    private String name;
    private String note;

    public CreateBasinElementTask(String name, ElementType elementType, double startX, double startY) {
        // -Float.MAX_VALUE, widened to double, stands for an end location that was not given, and
        // is passed on to createElement unchanged.
        this(name, elementType, startX, startY, -Float.MAX_VALUE, -Float.MAX_VALUE);
    }

    /**
     * @param name The name of the element to be added
     * @param elementType The element type.
     * @param startX The x-coordinate of the start location
     * @param startY The y-coordinate of the start location
     * @param endX The x-coordinate of the end location, or -Float.MAX_VALUE when not given.
     * @param endY The y-coordinate of the end location, or -Float.MAX_VALUE when not given.
     */
    public CreateBasinElementTask(String name, ElementType elementType, double startX, double startY, double endX, double endY) {
        this.name = name;
        this.note = "";
        this.elementType = elementType;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.basinManager = null;
    }

    /**
     * 
     * @param note The note to be assigned to the basin element on creation.
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * 
     * @return BasinItem Returns the basin element or null if the creation failed.
     * @exception Exception
     */
    public BasinItem create() throws Exception {
        try {
            if (this.basinManager == null) {
                this.basinManager = ModelRegistry.getBasin();
            }
            BasinItem newBasinElement = null;

            // Without a basin model nothing is created, and null is returned with no release.
            if (this.basinManager != null) {
                Basin basin = this.basinManager.getBasin();
                try {
                    // Break points go to the basin's break point list by name, note and start
                    // location only, so the end location is ignored and newBasinElement stays
                    // null; create then returns null even though the point was added.
                    if (this.elementType.equals(ElementType.BREAK_POINT)) {
                        basin.getBreakPoints().add(name, note, startX, startY);
                        basin.setModified(true);
                    } else {
                        newBasinElement = basin.createElement(name, elementType, startX, startY, endX, endY);
                        newBasinElement.setNote(note);
                    }
                } catch (NullPointerException e) {
                    return newBasinElement;
                } finally {
                    // release the basin model before returning
                    this.basinManager.release();
                }
            }
            return newBasinElement;
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
        }
        return null;
    }

    /**
     * For java.util.concurrent.Callable interface
     * 
     * @return java.lang.Object The newly created element or null if the creation failed.
     * @exception Exception
     */
    @Override
    public Object call() throws Exception {
        return create();
    }
}
