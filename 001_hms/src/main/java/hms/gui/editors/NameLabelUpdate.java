/*
 * Event-thread task that sets the diversion editor's element name label, and is skipped once the
 * editor is disposed.
 */
package hms.gui.editors;

class NameLabelUpdate implements Runnable {
	final DiversionPanel owner; final String text;
	NameLabelUpdate(DiversionPanel owner,String text){this.owner=owner;this.text=text;}
	@Override
	public void run() { if( owner.disposed ) return; owner.nameLabel.setText(text); }
}
