/*
 * Event-thread task that sets a basin editor's name label to the given text, and does nothing once
 * the editor is disposed.
 */
package hms.gui.editors;

class NameTextUpdate implements Runnable {
	final BasinPanelBase owner; final String text;
	NameTextUpdate(BasinPanelBase owner,String text){ this.owner=owner; this.text=text; }
	@Override
	public void run() { if( owner.disposed ) return; owner.valueLabel.setText(text); }
}
