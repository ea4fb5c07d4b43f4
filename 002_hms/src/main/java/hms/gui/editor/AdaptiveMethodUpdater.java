/*
 * Runnable that, unless the editor's ignoreUpdates flag is set, points the editor's adaptive combo
 * at either the automatic or the control-specification label from Messages. It passes the same
 * label to both setSelectedItem and selectItem.
 */
package hms.gui.editor;

import hms.Messages;

class AdaptiveMethodUpdater implements Runnable {
	
	final ReservoirEditor editor;
	
	final boolean automatic;
	
	AdaptiveMethodUpdater(ReservoirEditor editor, boolean automatic) { 
		this.editor = editor;
		this.automatic = automatic;
	}
	
	@Override
	public void run() {
		if ( editor.ignoreUpdates ) {
			return;
		}
		if ( automatic ) {
			editor.adaptiveCombo.setSelectedItem(Messages.get("ElementReservoir_Adaptive_Automatic")); 
			editor.adaptiveCombo.selectItem(Messages.get("ElementReservoir_Adaptive_Automatic"));
		} else {
			editor.adaptiveCombo.setSelectedItem(Messages.get("ElementReservoir_Adaptive_ControlSpec"));
			editor.adaptiveCombo.selectItem(Messages.get("ElementReservoir_Adaptive_ControlSpec"));
		}
	}
}
