/*
 * Runnable that makes the editor's auxiliary tailwater combo show the localized label for a
 * TailwaterMethod. When run, it returns at once if editor.ignoreUpdates is set; otherwise it reads
 * the current selection and, for each of the five handled methods, calls setSelectedItem only when
 * that label differs, then always calls selectItem with it. A method outside those five leaves the
 * combo untouched.
 */
package hms.gui.editor;

import hms.Messages;
import hms.model.basin.sediment.TailwaterMethod;

class AuxTailwaterMethodUpdater implements Runnable {
	
	final ReservoirEditor editor;
	
	/**
	 * Captured at construction and compared with equals in run, so it must be non-null.
	 */
	final TailwaterMethod method;
	
	AuxTailwaterMethodUpdater(ReservoirEditor editor, TailwaterMethod method) { 
		this.editor = editor;
		this.method = method;
	}
	
	@Override
	public void run() {
		if ( editor.ignoreUpdates ) {
			return;
		}
		// The cast expects the combo to hold strings, and there is no null check here, so a
		// selected item must exist before the equals calls below.
		String selectedItem = (String) editor.auxTailwaterCombo.getSelectedItem();
		if ( method.equals(TailwaterMethod.OUTFLOW) ) {
			// Skipping setSelectedItem when the label already matches avoids reselecting the same
			// entry; selectItem still runs on every matched branch.
			if ( !selectedItem.equals(Messages.get("ElementReservoir_AuxTailwater_Method_ReservoirOutflow")) ) {
				editor.auxTailwaterCombo.setSelectedItem(Messages.get("ElementReservoir_AuxTailwater_Method_ReservoirOutflow"));
			}
			editor.auxTailwaterCombo.selectItem(Messages.get("ElementReservoir_AuxTailwater_Method_ReservoirOutflow"));
		} else if ( method.equals(TailwaterMethod.TOTAL_DS_FLOW) ) {
			if ( !selectedItem.equals(Messages.get("ElementReservoir_AuxTailwater_Method_DownstreamOutflow")) ) {
				editor.auxTailwaterCombo.setSelectedItem(Messages.get("ElementReservoir_AuxTailwater_Method_DownstreamOutflow"));
			}
			editor.auxTailwaterCombo.selectItem(Messages.get("ElementReservoir_AuxTailwater_Method_DownstreamOutflow"));
		} else if ( method.equals(TailwaterMethod.SPECIFIED_STAGE) ) {
			if ( !selectedItem.equals(Messages.get("ElementReservoir_AuxTailwater_Method_Specified")) ) {
				editor.auxTailwaterCombo.setSelectedItem(Messages.get("ElementReservoir_AuxTailwater_Method_Specified"));
			}
			editor.auxTailwaterCombo.selectItem(Messages.get("ElementReservoir_AuxTailwater_Method_Specified"));
		} else if ( method.equals(TailwaterMethod.FIXED_STAGE) ) {
			if ( !selectedItem.equals(Messages.get("ElementReservoir_AuxTailwater_Method_FixedStage")) ) {
				editor.auxTailwaterCombo.setSelectedItem(Messages.get("ElementReservoir_AuxTailwater_Method_FixedStage"));
			}
			editor.auxTailwaterCombo.selectItem(Messages.get("ElementReservoir_AuxTailwater_Method_FixedStage"));
		} else if ( method.equals(TailwaterMethod.NONE) ) {
			if ( !selectedItem.equals(Messages.get("ElementReservoir_AuxTailwater_Method_AssumeNone")) ) {
				editor.auxTailwaterCombo.setSelectedItem(Messages.get("ElementReservoir_AuxTailwater_Method_AssumeNone"));
			}
			editor.auxTailwaterCombo.selectItem(Messages.get("ElementReservoir_AuxTailwater_Method_AssumeNone"));
		}
	}
}
