/*
 * Event-thread task that applies text to a basin editor's text field unless the editor is
 * disposed.
 */
package hms.gui.editors;

class ElementTextUpdate implements Runnable {
	final BasinEditorPanel owner; final String text;
	ElementTextUpdate(BasinEditorPanel o, String text){ owner=o; this.text=text; }
	@Override
	public void run() { if( owner.disposed ) return; owner.textField.applyText(text); }
}
