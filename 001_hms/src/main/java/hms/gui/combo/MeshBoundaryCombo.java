/*
 * Shows mesh boundary types by the display names that MeshBoundaryTypes supplies, and converts in
 * both directions through that helper, so setBoundaryType and getBoundaryType round-trip a type
 * whose display name is listed.
 */
package hms.gui.combo;

import hec.surface.MeshBoundaryType;
import hms.gui.widget.SearchableComboBox;
import hms.model.basin.clark.MeshBoundaryTypes;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box which lets users select a mesh boundary type
 * 
 *
 */
public class MeshBoundaryCombo extends SearchableComboBox<String>{

	/**
	 * Constructor
	 */
	public MeshBoundaryCombo() {
		String[] models = MeshBoundaryTypes.getDisplayNames();
		// The model comes from the same helper that the setter and getter use, which keeps the
		// shown names and the lookup consistent.
		this.setModel(new DefaultComboBoxModel<>(models));
	}
	
	/**
	 * Sets the selected boundary type
	 * @param type type to set
	 */
	public void setBoundaryType(MeshBoundaryType type){
		String name = MeshBoundaryTypes.getDisplayName(type);
		this.setSelectedValue(name);
	}
	
	/**
	 * Gets the selected boundary type
	 * @return boundary type
	 */
	public MeshBoundaryType getBoundaryType(){
		String selected = this.getSelectedValue();
		return MeshBoundaryTypes.fromDisplayName(selected);
	}

}
