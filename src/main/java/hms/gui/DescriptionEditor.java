package hms.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

import hms.Messages;

/**
 * A modal editor for a component's description, longer than its one-line field shows: the text of
 * the field in a wrapping text area; OK puts the edited text back in the field, Cancel leaves it.
 */
public class DescriptionEditor extends JDialog
{
    private final JTextComponent field;
    private final String componentName;
    private JTextArea textArea;

    public DescriptionEditor( Window owner, JTextComponent field, String componentName, String title )
    {
	super( owner, title, ModalityType.APPLICATION_MODAL );
	this.field = field;
	this.componentName = componentName;
	setDefaultCloseOperation( DISPOSE_ON_CLOSE );
    }

    /** Builds the editor's content once: the component name in the title, text area and buttons. */
    public void createContent()
    {
	if ( textArea != null )
	    return;
	if ( componentName != null && !componentName.isEmpty() )
	    setTitle( getTitle() + " - " + componentName );
	textArea = new JTextArea( field.getText(), 8, 40 );
	textArea.setLineWrap( true );
	textArea.setWrapStyleWord( true );
	JButton ok = new JButton( Messages.getString( "Button_OK" ) );
	ok.addActionListener( e -> {
	    field.setText( textArea.getText() );
	    dispose();
	} );
	JButton cancel = new JButton( Messages.getString( "Button_Cancel" ) );
	cancel.addActionListener( e -> dispose() );
	JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
	buttons.add( ok );
	buttons.add( cancel );
	getContentPane().add( new JScrollPane( textArea ), BorderLayout.CENTER );
	getContentPane().add( buttons, BorderLayout.SOUTH );
	pack();
	setLocationRelativeTo( getOwner() );
    }

    /** The same as createContent. */
    public void initialize()
    {
	createContent();
    }

    /** Shows (true) or hides the editor; shown, it waits until closed. */
    public void display( boolean show )
    {
	createContent();
	setVisible( show );
    }

    /** The text as edited, before OK puts it in the field. */
    JTextArea getTextArea()
    {
	return textArea;
    }
}
