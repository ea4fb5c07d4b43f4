package hms.gui.basin;

import hms.model.basin.CrossSectionShape;

/**
 * Updates the channel cross section selection.
 *
 */
class CrossSectionUpdater implements Runnable {
	final boolean enabled;
	final BasinEditor owner;
	
	/**
	 * Creates a new instance of this class.
	 *
	 * @param j the editor
	 * @param z true if the reach is enabled
	 */
	CrossSectionUpdater(BasinEditor j, boolean z) {
		owner = j;
		enabled = z;
	}
	
	/**
	 * Updates the cross section editor.
	 */
	public void run() {
		if (owner.disposed) {
			return;
		}

		// Copy the default cross section name
		// into the cross section selection box.
		if (enabled) {
			// With an enabled reach, only an EIGHT_POINT channel in the owner's view with an
			// existing box is changed. Any other case leaves the box untouched.
			if (owner.reach.getChannel(owner.viewId).getShape().equals(CrossSectionShape.EIGHT_POINT) &&
					owner.crossSectionBox != null) {
				String s = owner.reach.getDefaultCrossSection();
				// A null default name and an empty one both lead to None.
				if (s != null && s.length() > 0) {
					// Copy contents of default cross section name
					// into combo box.
					owner.crossSectionBox.setSelectedItem(s);
					owner.crossSectionBox.setLastSelection(s);

					// If not in list, set to "None".
					if (owner.crossSectionBox.getSelectedItem() == null) {
						owner.crossSectionBox.setSelectedItem(
							hms.Messages.get("TKW_Channel_Xsect_None")
						);
						owner.crossSectionBox.setLastSelection(hms.Messages.get("TKW_Channel_Xsect_None"));
					}
				
				} else {
					// Dest. cross section is set to "None".
					owner.crossSectionBox.setSelectedItem(
						hms.Messages.get("TKW_Channel_Xsect_None")
					);
					owner.crossSectionBox.setLastSelection(hms.Messages.get("TKW_Channel_Xsect_None"));
				}
			}
		} else {
			// Dest. cross section is set to "None".
			owner.crossSectionBox.setSelectedItem(
					hms.Messages.get("TKW_Channel_Xsect_None")
				);
			// A disabled reach always shows None, whatever the channel shape.
			owner.crossSectionBox.setLastSelection(hms.Messages.get("TKW_Channel_Xsect_None"));
		}
	}
}
