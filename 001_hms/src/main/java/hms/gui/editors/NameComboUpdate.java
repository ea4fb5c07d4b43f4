/*
 * Event-thread form of the diversion editor's table selection. It selects the given name and falls
 * back to the no-table entry when the name is null or empty or leaves no selection. It does
 * nothing once the editor is disposed.
 */
package hms.gui.editors;

import hms.Messages;

class NameComboUpdate implements Runnable {
	final DiversionPanel owner; final String text;
	NameComboUpdate(DiversionPanel owner,String text){this.owner=owner;this.text=text;}
	@Override
	public void run() {
		if( owner.disposed ) return;
		if( text != null && text.length() > 0) {
			owner.nameCombo.setSelectedItem(text);
			owner.nameCombo.setSearchText(text);
			if( owner.nameCombo.getSelectedItem() == null )
			{
				owner.nameCombo.setSelectedItem( Messages.get("DIF_No_IDF_Name") );
				owner.nameCombo.setSearchText( Messages.get("DIF_No_IDF_Name") );
			}
		} else {
			owner.nameCombo.setSelectedItem( Messages.get("DIF_No_IDF_Name") );
			owner.nameCombo.setSearchText( Messages.get("DIF_No_IDF_Name") );
		}
	}
}
