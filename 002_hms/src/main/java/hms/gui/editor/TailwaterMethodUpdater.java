/*
 * Runnable that makes the editor's tailwater combo show the localized label for a TailwaterMethod,
 * using the same five branches as the auxiliary tailwater updater but with the primary tailwater
 * combo and message keys. It does nothing if editor.ignoreUpdates is set and calls setSelectedItem
 * only when the current selection differs. For a matched method it always calls selectItem; any
 * other method leaves the combo alone, and the dirty flag is never touched.
 */
package hms.gui.editor;

import hms.Messages;
import hms.model.basin.sediment.TailwaterMethod;

class TailwaterMethodUpdater implements Runnable {
	
	final ReservoirEditor editor;
	
	/**
	 * Captured at construction and compared with equals in run, so it must be non-null.
	 */
	final TailwaterMethod method;
	
	TailwaterMethodUpdater(ReservoirEditor editor, TailwaterMethod method) { 
		this.editor = editor;
		this.method = method;
	}
	
	@Override
	public void run() {
		if ( editor.ignoreUpdates ) {
			return;
		}
		// The selection is compared with equals without a null check, so the combo needs a
		// selected item when this runs.
		String selectedItem = (String) editor.tailwaterCombo.getSelectedItem();
		if ( method.equals(TailwaterMethod.OUTFLOW) ) {
			if ( !selectedItem.equals(Messages.get("ElementReservoir_Tailwater_Method_ReservoirOutflow")) ) {
				editor.tailwaterCombo.setSelectedItem(Messages.get("ElementReservoir_Tailwater_Method_ReservoirOutflow"));
			}
			editor.tailwaterCombo.selectItem(Messages.get("ElementReservoir_Tailwater_Method_ReservoirOutflow"));
		} else if ( method.equals(TailwaterMethod.TOTAL_DS_FLOW) ) {
			if ( !selectedItem.equals(Messages.get("ElementReservoir_Tailwater_Method_DownstreamOutflow")) ) {
				editor.tailwaterCombo.setSelectedItem(Messages.get("ElementReservoir_Tailwater_Method_DownstreamOutflow"));
			}
			editor.tailwaterCombo.selectItem(Messages.get("ElementReservoir_Tailwater_Method_DownstreamOutflow"));
		} else if ( method.equals(TailwaterMethod.SPECIFIED_STAGE) ) {
			if ( !selectedItem.equals(Messages.get("ElementReservoir_Tailwater_Method_Specified")) ) {
				editor.tailwaterCombo.setSelectedItem(Messages.get("ElementReservoir_Tailwater_Method_Specified"));
			}
			editor.tailwaterCombo.selectItem(Messages.get("ElementReservoir_Tailwater_Method_Specified"));
		} else if ( method.equals(TailwaterMethod.FIXED_STAGE) ) {
			if ( !selectedItem.equals(Messages.get("ElementReservoir_Tailwater_Method_FixedStage")) ) {
				editor.tailwaterCombo.setSelectedItem(Messages.get("ElementReservoir_Tailwater_Method_FixedStage"));
			}
			editor.tailwaterCombo.selectItem(Messages.get("ElementReservoir_Tailwater_Method_FixedStage"));
		} else if ( method.equals(TailwaterMethod.NONE) ) {
			if ( !selectedItem.equals(Messages.get("ElementReservoir_Tailwater_Method_AssumeNone")) ) {
				editor.tailwaterCombo.setSelectedItem(Messages.get("ElementReservoir_Tailwater_Method_AssumeNone"));
			}
			editor.tailwaterCombo.selectItem(Messages.get("ElementReservoir_Tailwater_Method_AssumeNone"));
		}
	}
}
