package hms.model.basin;

import hec.heclib.grid.HRAP;

import hms.discretization.CellRecord;
import hms.discretization.GridCell;
import hms.discretization.GridCell2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.locationtech.jts.geom.Envelope;

/**
 * Helper class that associates a collection of {@link CellElement}
 * to a single subbasin.
 *
 */
public class SubbasinGridCells {
    private static Logger logger = Logger.getLogger(SubbasinGridCells.class.getName());
    /* Keep a reference to the subbasin identifier */
    private String subbasinId;
    /* One grid cell element for each grid cell contained within the subbasin */
    private List elements;
    /* The size of the largest grid cell */
    private double maxCellSize;
    /* Total size of all the grid cells */
    private double totalArea;
    /* Minimum coordinates for a bounding box encompassing all the cells */
    private HRAP minCell;
    /* Maximum coordinates for a bounding box encompassing all the cells */
    private HRAP maxCell;

    /**
     * Populate a new instance from a list of grid cell data objects.
     */
    public SubbasinGridCells(List data, boolean hydraulic) {
        // Every cell must carry the same id, which becomes this subbasin's id; an empty list fails
        // here as "No grid cells found".
        Set subbasinIds = (Set) ((List<GridCell>) data).stream().map(GridCell::getId).collect(Collectors.toSet());
        if (subbasinIds.isEmpty())
            throw new IllegalStateException("No grid cells found");
        else if (subbasinIds.size() != 1)
            throw new IllegalStateException("Grid cells must include one and only one subbasin");
        subbasinId = (String) subbasinIds.iterator().next();
        List cellRecords = (List) data.stream().filter(cell -> cell instanceof CellRecord)
                .map(cell -> (CellRecord) cell).collect(Collectors.toList());
        List gridCells2 = (List) data.stream().filter(cell -> cell instanceof GridCell2)
                .map(cell -> (GridCell2) cell).collect(Collectors.toList());
        // Cells must be all CellRecord or all GridCell2, never a mix; cells of neither type pass
        // this check.
        if (!cellRecords.isEmpty() && !gridCells2.isEmpty())
            throw new IllegalStateException("Inconsistent reference state for grid cells");
        // Bounds start at the extremes so the first envelope replaces them; data is non-empty
        // here, so they are always overwritten.
        double minx = Integer.MAX_VALUE;
        double miny = Integer.MAX_VALUE;
        double maxx = -Integer.MAX_VALUE;
        double maxy = -Integer.MAX_VALUE;
        double totalarea = 0.0; // total size of all the grid cells in the subbasin
        double maxCellSize = 0.0; // size of the largest grid cell in the subbasin
        for (GridCell cell : (List<GridCell>) data) {
            GridCellData cellData = new GridCellData(cell);
            CellElement cellElement;
            // The hydraulic flag only picks the element subtype; area and bounds are computed the
            // same way.
            if (hydraulic)
                cellElement = new HydraulicCell();
            else
                cellElement = new CellElement();
            cellElement.setCellData(cellData);
            addElement(cellElement);
            Envelope envelope = cell.getGeometry().getEnvelopeInternal();
            minx = Math.min(minx, envelope.getMinX());
            miny = Math.min(miny, envelope.getMinY());
            maxx = Math.max(maxx, envelope.getMaxX());
            maxy = Math.max(maxy, envelope.getMaxY());
            totalarea += cell.getArea();
            maxCellSize = Math.max(maxCellSize, cell.getCellSize());
        }
        setTotalArea(totalarea);
        setMaxCellSize(maxCellSize);
        // Bounds are narrowed to float, so large coordinates lose precision, e.g. 1234567.89 is
        // stored as 1234567.875.
        this.minCell = new HRAP();
        this.minCell.x = (float) minx;
        this.minCell.y = (float) miny;
        this.maxCell = new HRAP();
        this.maxCell.x = (float) maxx;
        this.maxCell.y = (float) maxy;
    }

    /**
     * After release, getElements returns null and getElementCount returns 0.
     */
    public void release() {
        this.minCell = null;
        this.maxCell = null;
        if (this.elements != null) {
            for (CellElement cell : (List<CellElement>) this.elements)
                cell.release();
            this.elements = null;
        }
    }

    /**
     * Returns the internal list itself, so callers see later additions.
     */
    public List getElements() {
        return this.elements;
    }

    public int getElementCount() {
        // elements is null before any add or after release; the exception is logged and the count
        // reported as 0.
        try {
            return this.elements.size();
        } catch (NullPointerException e) {
            logger.log(Level.SEVERE, e, e::getMessage);
            return 0;
        }
    }

    public double getMaxCellSize() {
        return this.maxCellSize;
    }

    public double getTotalArea() {
        return this.totalArea;
    }

    public HRAP getMinCell() {
        return this.minCell;
    }

    public HRAP getMaxCell() {
        return this.maxCell;
    }

    /* Mutator */
    public void addElement(final CellElement cell) {
        // The list is created on first add.
        if (this.elements == null)
            this.elements = new ArrayList();
        this.elements.add(cell);
    }

    public void setMaxCellSize(double maxCellSize) {
        this.maxCellSize = maxCellSize;
    }

    public void setTotalArea(double totalArea) {
        this.totalArea = totalArea;
    }
}
