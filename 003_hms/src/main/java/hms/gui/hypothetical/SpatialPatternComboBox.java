/*
 * Offers every spatial pattern except UNKNOWN by its display name and maps the chosen name back to
 * the pattern.
 */
package hms.gui.hypothetical;

import hms.gui.widget.SearchableComboBox;
import hms.model.met.hypothetical.SpatialPattern;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

public class SpatialPatternComboBox extends SearchableComboBox<String> {

    private SpatialPatternComboBox() {
        var items = Arrays.stream(SpatialPattern.values())
                .filter(p -> !p.equals(SpatialPattern.UNKNOWN)).map(SpatialPattern::displayName).toArray(String[]::new);
        setModel(new DefaultComboBoxModel<>(items));
    }

    public static SpatialPatternComboBox create() {
        return new SpatialPatternComboBox();
    }

    public SpatialPattern selectedPattern() {
        // Display names are the only link between the text and the enum, so selection relies on
        // fromDisplayName inverting displayName.
        return SpatialPattern.fromDisplayName(getSelection());
    }
}
