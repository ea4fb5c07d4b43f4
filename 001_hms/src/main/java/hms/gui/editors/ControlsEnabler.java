/*
 * Event-thread task that applies DiversionPanel's enable rule, using the permission captured when
 * it was queued. Without permission both controls are disabled; with it they are enabled only if a
 * table follows the no-table entry.
 */
package hms.gui.editors;

class ControlsEnabler implements Runnable { 
	final DiversionPanel owner; final boolean enabled;
	ControlsEnabler(DiversionPanel o,boolean e){ owner=o;enabled=e; } 
	@Override
	public void run() {
		if( enabled ) {
			if( owner.nameCombo.getModel().getSize() < 2 ) {
				owner.nameCombo.setEnabled(false);
				owner.chooserButton.setEnabled(false);
			} else {
				owner.nameCombo.setEnabled(true);
				owner.chooserButton.setEnabled(true);
			}
		} else {
			owner.nameCombo.setEnabled(false);
			owner.chooserButton.setEnabled(false);
		}
	}
}
