package hms.gui.chooser;

import hms.IconResources;
import hms.model.data.GridRecord;
import hms.terrain.raster.Grid;

import javax.swing.JButton;

import org.locationtech.jts.geom.Coordinate;

/**
 * The calculator button beside a storm-center coordinate: it works out the center of the
 * record's grid (in the grid's own coordinates) for the editor to put in its field.
 */
public class CoordinateCalculatorButton extends JButton {

    private final transient GridRecord record;

    public CoordinateCalculatorButton(GridRecord record) {
        super(IconResources.get("DIALOG_GridChooser"));
        this.record = record;
    }

    /** The center of the record's grid; NaN coordinates when the record has no grid. */
    public Coordinate calculateCoordinate() {
        Grid grid = record == null ? null : record.getGrid();
        if (grid == null) {
            return new Coordinate(Double.NaN, Double.NaN);
        }
        double x = grid.getOriginX() + grid.getColumns() * grid.getCellWidth() / 2.0;
        double y = grid.getOriginY() + grid.getRows() * grid.getCellHeight() / 2.0;
        return new Coordinate(x, y);
    }
}
