/*
 * Edits the storm-center X and Y coordinates of a GridRecord, shown only for precipitation grids.
 * Each coordinate has a label, a field and a calculator button that fills the field with a
 * computed coordinate. GridBinding reloads both fields when the record changes, and reset detaches
 * it. A missing coordinate is NaN in the record and empty text in the field.
 */
package hms.gui.grid.editor;

import hms.Messages;
import hms.gui.Tooltips;
import hms.gui.chooser.CoordinateCalculatorButton;
import hms.gui.widgets.LabeledField;
import hms.gui.widgets.ValueField;
import hms.model.data.FieldLimits;
import hms.model.data.GridRecord;
import hms.model.data.ParameterTableAdapter;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;

public class GridCoordinatePanel extends MappingPanel {

    private final GridRecord grid;
 
    private final ParameterTableAdapter binding;
  
    private LabeledField xLabel;

    private ValueField xField;

    private CoordinateCalculatorButton xPicker;

    private LabeledField yLabel;

    private ValueField yField;

    private CoordinateCalculatorButton yPicker;

    public GridCoordinatePanel(GridRecord grid) {
        this.grid = grid;
        binding = createEmpty();
        buildControls();
    }

    @Override
    public void reset() {
        binding.detach();
    }

    private ParameterTableAdapter createEmpty() {
        return new GridBinding(this, grid);
    }

    // -------------------------------------------------------------------------
    // Configure GUI components.
    //
    private void buildControls() {
        buildXControls();
        buildYControls();
    }

    private void buildXControls() {
        xLabel = new LabeledField(Messages.getString("Grid_X_L"));
        xLabel.setToolTipText(Messages.getString("Grid_X_TT"));
        xField = new ValueField(FieldLimits.COORDINATE.getLength());
        refreshX();

        // Each button calculates a coordinate on its own; this one keeps only the X part of the
        // result.
        xPicker = new CoordinateCalculatorButton(grid);
        Tooltips.attach(xPicker, xField);

        xPicker.addActionListener(e -> {
            Coordinate c = xPicker.calculateCoordinate();
            String text = formatCoordinate(c.getX());
            xField.setText(text);
        });
    }

    private void buildYControls() {
        yLabel = new LabeledField(Messages.getString("Grid_Y_L"));
        yLabel.setToolTipText(Messages.getString("Grid_Y_TT"));
        yField = new ValueField(FieldLimits.COORDINATE.getLength());
        refreshY();

        yPicker = new CoordinateCalculatorButton(grid);
        Tooltips.attach(yPicker, yField);

        yPicker.addActionListener(e -> {
            Coordinate c = yPicker.calculateCoordinate();
            String text = formatCoordinate(c.getY());
            yField.setText(text);
        });
    }

    final void refreshX() {
        // A NaN value shows as an empty field.
        String value = formatCoordinate(grid.getStormCenterX());
        xField.setValue(value);
    }

    final void refreshY() {
        String value = formatCoordinate(grid.getStormCenterY());
        yField.setValue(value);
    }

    private List<Component> xComponents() {
        return List.of(xLabel, xField, xPicker);
    }

    private List<Component> yComponents() {
        return List.of(yLabel, yField, yPicker);
    }

    @Override
    public Component[] getComponents() {
        List<Component> result = new ArrayList<>();

        // A non-precipitation record returns an empty array, so no coordinate rows appear.
        if (grid.isPrecipitation()) {
            result.addAll(xComponents());
            result.addAll(yComponents());
        }

        return result.toArray(Component[]::new);
    }

    @Override
    public boolean isModified() {
        boolean result = xField.isModified();
        result |= yField.isModified();
        return result;
    }

    @Override
    public void save() {
        saveCoordinates();
    }

    private void saveCoordinates() {
        // Non-precipitation records are left untouched, matching the hidden rows.
        if (grid.isPrecipitation() == false) return;

        double x, y;

        // Both values must parse. For example, X "12.5" with an empty Y stores NaN for both, and
        // the fields then show empty after a reload.
        try {
            x = Double.parseDouble(xField.getText());
            y = Double.parseDouble(yField.getText());
        } catch (Exception e) {
            x = Double.NaN;
            y = Double.NaN;
        }

        grid.setStormCenterX(x);
        grid.setStormCenterY(y);
    }

    private String formatCoordinate(double value) {
        // NaN becomes empty text; any other value uses Double.toString, so 12.5 shows as "12.5".
        return Double.isNaN(value) ? "" : Double.toString(value);
    }
}
