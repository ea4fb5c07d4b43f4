package hms.tasks;

import hms.ErrorProcessor;
import hms.model.Project;
import hms.model.ElementGeometry;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;

import java.util.concurrent.Callable;

/**
 * A task to update an HMS element's geometry properties displayed in a tree
 * dialog.
 *
 */

public class BasinGeometryUpdater implements Runnable, Callable
{
    /** basin containing element to update */
    private BasinModel basin;

    /** name of element to update */
    private String name;

    /** horizontal minimum coordinate of bounding box, or Integer.MIN_VALUE if no change */
    private double xMin;

    /** vertical minimum coordinate of bounding box, or Integer.MIN_VALUE if no change */
    private double yMin;

    /** horizontal maximum coordinate of bounding box, or Integer.MIN_VALUE if no change */
    private double xMax;

    /** vertical maximum coordinate of bounding box, or Integer.MIN_VALUE if no change */
    private double yMax;

    /** horizontal coordinate of label position, or Integer.MIN_VALUE if no change */
    private double xPos;

    /** vertical coordinate of label position, or Integer.MIN_VALUE if no change */
    private double yPos;

    /** current project */
    private Project project;

    /** Creates a new <CODE>BasinGeometryUpdater</CODE> with the specified
     * name.
	 * @param name the name of the element being updated.
	 */
    public BasinGeometryUpdater(String name)
    {
        this.name = name;
        // The basin is resolved from the active basin on the first run and then kept. Later runs
        // keep using it even if the active basin changes.
        basin = null;
        // The Integer.MIN_VALUE sentinel is stored in double fields and compared exactly, so a
        // real coordinate of exactly -2147483648.0 cannot be set.
        xMin = Integer.MIN_VALUE;
        yMin = Integer.MIN_VALUE;
        xMax = Integer.MIN_VALUE;
        yMax = Integer.MIN_VALUE;
        xPos = Integer.MIN_VALUE;
        yPos = Integer.MIN_VALUE;
        project = null;
    }

    /**
	 * Sets the minimum top and left bounding box coordinates.
	 * @param xMin the minimum X-coordinate of the bounding box in
	 * user units, or Integer.MIN_VALUE if no change.
	 * @param yMin the minimum Y-coordinate of the bounding box in user
	 * units, or Integer.MIN_VALUE if no change.
	 */
    public void setMinCorner(double xMin, double yMin)
    {
        this.xMin = xMin;
        this.yMin = yMin;
    }

    /**
	 * Sets the maximum bottom and right bounding box coordinates.
	 * @param xMax the maximum X-coordinate of the bounding box in
	 * user units, or Integer.MIN_VALUE if no change.
	 * @param yMax the maximum Y-coordinate of the bounding box in user
	 * units, or Integer.MIN_VALUE if no change.
	 */
    public void setMaxCorner(double xMax, double yMax)
    {
        this.xMax = xMax;
        this.yMax = yMax;
    }

    /**
	 * Sets the bounding box reference point.
	 * @param xPos the X-coordinate of the reference point in user units,
	 * or Integer.MIN_VALUE if no change.
	 * @param yPos the Y-coordinate of the reference point in user units,
	 * or Integer.MIN_VALUE if no change.
	 */
    public void setPosition(double xPos, double yPos)
    {
        this.xPos = xPos;
        this.yPos = yPos;
    }

    @Override
    public void run()
    {
        try {
            if (project == null) {
                project = ModelRegistry.getProject();
            }

            if (basin == null) {
                basin = ModelRegistry.getActiveBasin();
                if (basin == null) {
                    // With no active basin, run does nothing and reports nothing.
                    return;
                }
            }

            // An unknown element name leaves everything unchanged.
            BasinElement2 be = basin.acquire().getElement(name);
            try {
            if (be != null) {
                ElementGeometry g = be.getModel();
                // Both values set means one corner call, a single value uses the per-axis setter,
                // and neither value leaves that part untouched. The same rule applies to the max
                // corner and the position.
                if (xMin != Integer.MIN_VALUE && yMin != Integer.MIN_VALUE) {
                    g.setMinCorner(xMin, yMin);
                } else if (xMin != Integer.MIN_VALUE) {
                    g.setMinX(xMin);
                } else if (yMin != Integer.MIN_VALUE) {
                    g.setMinY(yMin);
                }

                if (xMax != Integer.MIN_VALUE && yMax != Integer.MIN_VALUE) {
                    g.setMaxCorner(xMax, yMax);
                } else if (xMax != Integer.MIN_VALUE) {
                    g.setMaxX(xMax);
                } else if (yMax != Integer.MIN_VALUE) {
                    g.setMaxY(yMax);
                }

                if (xPos != Integer.MIN_VALUE && yPos != Integer.MIN_VALUE) {
                    g.setPosition(xPos, yPos);
                } else if (xPos != Integer.MIN_VALUE) {
                    g.setPositionX(xPos);
                } else if (yPos != Integer.MIN_VALUE) {
                    g.setPositionY(yPos);
                }
            }
            } finally {
                basin.release();
            }
        } catch (Throwable t) {
            ErrorProcessor.notifyError(t);
        }
    }

    /**
     * Applies properties to elements in background
     * @return 0 on success, or -1 on failure
     * @exception Exception anything can go wrong
     */
    public Integer applyChanges()
        throws Exception
    {
        try {
            if (project == null) {
                project = ModelRegistry.getProject();
            }

            if (basin == null) {
                basin = ModelRegistry.getActiveBasin();
                if (basin == null) {
                    // Unlike run, the lack of an active basin is signalled here with -1.
                    return -1;
                }
            }

            BasinElement2 be = basin.acquire().getElement(name);
            try {
            if (be != null) {
                ElementGeometry g = be.getModel();
                if (xMin != Integer.MIN_VALUE && yMin != Integer.MIN_VALUE) {
                    g.setMinCorner(xMin, yMin);
                } else if (xMin != Integer.MIN_VALUE) {
                    g.setMinX(xMin);
                } else if (yMin != Integer.MIN_VALUE) {
                    g.setMinY(yMin);
                }

                if (xMax != Integer.MIN_VALUE && yMax != Integer.MIN_VALUE) {
                    g.setMaxCorner(xMax, yMax);
                } else if (xMax != Integer.MIN_VALUE) {
                    g.setMaxX(xMax);
                } else if (yMax != Integer.MIN_VALUE) {
                    g.setMaxY(yMax);
                }

                if (xPos != Integer.MIN_VALUE && yPos != Integer.MIN_VALUE) {
                    g.setPosition(xPos, yPos);
                } else if (xPos != Integer.MIN_VALUE) {
                    g.setPositionX(xPos);
                } else if (yPos != Integer.MIN_VALUE) {
                    g.setPositionY(yPos);
                }
            }
            } finally {
                basin.release();
            }
            // Returns 0 even when no element with that name exists.
            return 0;
        } catch( Throwable t ) {
            ErrorProcessor.notifyError( t );
        }

        return -1;
    }

	@Override
	public Object call() throws Exception
	{
		return applyChanges();
	}
}

// end of file
