package hms.gui.combo;

import hms.model.basin.reservoir.DepositionShape;

import java.util.Arrays;
import java.util.Objects;

import javax.swing.JComboBox;

/**
 * The choice of the shape a grain class deposits in within a reservoir, by the shapes' names.
 * It is modified when the shape chosen differs from the one loaded (setValue).
 */
@SuppressWarnings("serial")
public class DepositionShapeField extends JComboBox<String> {

    private String loaded;

    public DepositionShapeField() {
        super(Arrays.stream(DepositionShape.values()).map(DepositionShape::getValue).toArray(String[]::new));
    }

    /** Selects the shape of the name as the loaded one. */
    public void setValue(String value) {
        setSelectedItem(value);
        loaded = value;
    }

    public DepositionShape getValue() {
        return DepositionShape.fromString((String) getSelectedItem());
    }

    public boolean isModified() {
        return loaded != null && !Objects.equals(loaded, getSelectedItem());
    }
}
