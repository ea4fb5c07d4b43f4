package hms.gui.component.editor;

import hms.model.basin.Basin;
import hms.model.basin.BasinLink;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Base of an element editor tab of a basin element: the element and its basin, and the rows of
 * components (label, field, filler, three to a row) that the tab hands over with
 * setEditorComponents. commit writes the tab's edits into the model, cleanup lets go of it.
 */
public abstract class PanelBase extends JPanel
{
	private static final int COLUMNS = 3;

	private final BasinLink basinLink;
	private final Basin basin;
	private Component[] editorComponents = new Component[0];

	protected PanelBase( BasinLink basinLink, Basin basin )
	{
		this.basinLink = basinLink;
		this.basin = basin;
	}

	/** The element the tab edits. */
	public BasinLink getBasinLink()
	{
		return basinLink;
	}

	public Basin getBasin()
	{
		return basin;
	}

	/** Sets the panel up to take rows. */
	protected void initPanel()
	{
		setLayout( new GridBagLayout() );
	}

	/** Builds the tab's rows again from its model. */
	public abstract void refreshComponents();

	/** Writes the edits into the model; true when they were taken. */
	public abstract boolean commit();

	/** The tab is closed: the rows are removed. */
	public void cleanup()
	{
		removeAll();
		editorComponents = new Component[0];
	}

	public Component[] getEditorComponents()
	{
		return editorComponents.clone();
	}

	/**
	 * Lays the components out in rows of three (label, field, filler), the field column taking the
	 * spare width, and the rows at the top of the panel.
	 */
	public void setEditorComponents( Component[] components )
	{
		editorComponents = components == null ? new Component[0] : components.clone();
		removeAll();
		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets( 2, 4, 2, 4 );
		gc.anchor = GridBagConstraints.WEST;
		for ( int i = 0; i < editorComponents.length; i++ )
		{
			gc.gridx = i % COLUMNS;
			gc.gridy = i / COLUMNS;
			gc.weightx = gc.gridx == 1 ? 1.0 : 0.0;
			gc.fill = gc.gridx == 1 ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
			add( editorComponents[i], gc );
		}
		GridBagConstraints filler = new GridBagConstraints();
		filler.gridx = 0;
		filler.gridy = ( editorComponents.length + COLUMNS - 1 ) / COLUMNS;
		filler.weighty = 1.0;
		add( new JPanel(), filler );
		revalidate();
		repaint();
	}
}
