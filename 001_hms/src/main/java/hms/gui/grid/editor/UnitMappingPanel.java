/*
 * Edits the units of a GridData2 grid, plus a scale factor for precipitation grids and a mapping
 * type for roughness grids. The scale factor is not stored separately: on load it is derived from
 * the stored unit, and on save the chosen unit is divided by it. UnitBinding reloads the fields
 * when the grid's units or source change, and reset detaches it. The mapping type is written as
 * soon as it is chosen, while units are written only by save.
 */
package hms.gui.grid.editor;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Messages;
import hms.gui.combo.MappingBox;
import hms.gui.combo.UnitCombo;
import hms.gui.widgets.LabeledField;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.ValueField;
import hms.model.data.UnitSet;
import hms.model.data.grid.GridData2;
import hms.model.data.grid.GridDataAdapter;
import hms.model.data.event.ChangeNotifier;
import hms.model.data.grid.mapping.MappingType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.measure.Unit;

public class UnitMappingPanel extends MappingPanel {

    private static final Logger log = Logger.getLogger(UnitMappingPanel.class.getName());
  
    final GridData2 gridData;

    private final GridDataAdapter unitBinding;
  
    private LabeledField unitsLabel;

    private UnitCombo unitsBox;
   
    private LabeledField scaleLabel;

    private ValueField scaleField;
   
    private LabeledField mappingLabel;

    private MappingBox mappingBox;

    public UnitMappingPanel(GridData2 grid) {
        gridData = grid;
        // The binding is created before the controls, so it is already attached while they are
        // being built.
        unitBinding = createEmpty();
        buildControls();
    }

    @Override
    public void reset() {
        unitBinding.detach();
    }

    private GridDataAdapter createEmpty() {
        return new UnitBinding(this, gridData);
    }

    // -------------------------------------------------------------------------
    // Configure GUI components.
    //
    private void buildControls() {
        buildUnitControls();
        buildScaleControls();
        buildMappingControls();
    }

    private void buildUnitControls() {
        unitsLabel = new LabeledField(Messages.getString("Grid_Units_L"), true);
        unitsLabel.setToolTipText(Messages.getString("Grid_Units_None"));
        unitsBox = new UnitCombo(gridData.getType());
        refreshUnits();
    }

    private void buildScaleControls() {
        scaleLabel = new LabeledField(Messages.getString("Grid_Units_Scale_Factor_L"), true);
        scaleLabel.setToolTipText(Messages.getString("Grid_Units_Scale_Factor_TT"));
        // Starts at "1", meaning no scaling. This value stays if the grid has no units yet.
        scaleField = new ValueField("1", 9);
        refreshScale();
    }

    private void buildMappingControls() {
        mappingLabel = new LabeledField(Messages.getString("Grid_Mapping_L"));
        mappingLabel.setToolTipText(Messages.getString("Grid_Mapping_TT"));
        mappingBox = new MappingBox();
        refreshMapping();
        // A mapping selection is written to the grid immediately instead of waiting for save.
        mappingBox.addActionListener(e -> saveMapping());
    }

    final void refreshUnits() {
        UnitSet units = UnitSet.forType(gridData.getType());

        // With no stored units the combo keeps its default.
        if (gridData.getUnits() == null)
            return;

        Unit<?> value = units.getBaseUnit(gridData.getUnits());
        unitsBox.setUnit(value);
    }

    final void refreshScale() {
        UnitSet units = UnitSet.forType(gridData.getType());

        if (gridData.getUnits() == null)
            return;

        // Shows the factor that the stored unit carries relative to its base unit, the same factor
        // saveUnits divided in.
        double value = units.getScaleFactor(gridData.getUnits());
        scaleField.setValue(String.valueOf(value));
    }

    final void refreshMapping() {
        MappingType value = gridData.getSource().getMappingType();
        mappingBox.setMappingType(value);
    }

    private List<Component> unitComponents() {
        return List.of(unitsLabel, unitsBox, ComponentFactory.createFiller());
    }

    private List<Component> scaleComponents() {
        return List.of(scaleLabel, scaleField, ComponentFactory.createFiller());
    }

    private List<Component> mappingComponents() {
        return List.of(mappingLabel, mappingBox, ComponentFactory.createFiller());
    }

    @Override
    public Component[] getComponents() {
        List<Component> result = new ArrayList<>(unitComponents());

        // The scale row appears only for precipitation grids and the mapping row only for
        // roughness grids; the unit row is always shown.
        if (gridData.isPrecipitation()) {
            result.addAll(scaleComponents());
        }

        if (gridData.isRoughness()) {
            result.addAll(mappingComponents());
        }

        return result.toArray(Component[]::new);
    }

    @Override
    public boolean isModified() {
        boolean result = unitsBox.isModified();
        // The hidden rows are ignored, matching what getComponents shows.
        result |= gridData.isPrecipitation() && scaleField.isModified();
        result |= gridData.isRoughness() && mappingBox.isModified();
        return result;
    }

    @Override
    public void save() {
        // Only units are written here, because saveMapping already ran when the mapping was
        // chosen.
        saveUnits();
    }

    private void saveUnits() {
        try {
            Unit<?> units = unitsBox.getUnit();

            // The stored unit carries the scale factor; an empty field means 1.
            String text = scaleField.getText();
            // For example, unit U with text "25.4" is stored as U divided by 25.4; empty text
            // divides by 1 and leaves U unchanged.
            double factor = (text == null || text.isEmpty()) ? 1.0 : Double.parseDouble(text);
            units = units.divide(factor);

            gridData.setUnits(units);

        } catch (Exception e) {
            log.warning(e.getMessage());
            // The units are not saved, so the user is told why.
            ErrorProcessor.notifyError(10647, new Object[] {gridData.getName3(), scaleField.getText()},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
    }

    private void saveMapping() {
        MappingType value = mappingBox.getMappingType();
        // A new file source is built from the grid's current data source and the chosen mapping
        // type, and it replaces the grid's source.
        ChangeNotifier source = ChangeNotifier.create(gridData.getDataSource(), value);
        gridData.setSource(source);
    }
}
