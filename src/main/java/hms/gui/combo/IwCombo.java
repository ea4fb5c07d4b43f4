package hms.gui.combo;

/**
 * The sort choice of a basin table window (alphabetic or hydrologic order); the same choices as
 * {@link ModelEnumComboBox}.
 */
public class IwCombo extends ModelEnumComboBox {
}
