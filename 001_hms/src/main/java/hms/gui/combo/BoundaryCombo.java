/*
 * Lists boundary condition types by display name, leaving out UNDEFINED and FIXED; no method here
 * maps the selection back to a BoundaryType, so the selected value is the display text.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.surface.BoundaryType;

import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;

/**
 * Gets a list of boundary condition types
 * 
 *
 */
public class BoundaryCombo extends SearchableComboBox<String>{
	/**
	 * Constructor
	 */
	public BoundaryCombo() {
		String[] values = Arrays.stream(BoundaryType.values())
				.filter(e -> !e.equals(BoundaryType.UNDEFINED) 
						  && !e.equals(BoundaryType.FIXED))
				.map(BoundaryType::getDisplayName)
				.toArray(String[]::new);
		this.setModel(new DefaultComboBoxModel<>(values));
	}
}
