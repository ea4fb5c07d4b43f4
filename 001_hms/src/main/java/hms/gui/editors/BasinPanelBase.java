/*
 * Base editor that holds a basin and its data, shows the basin name as a bold caption and value
 * pair, and keeps that name current. The constructor registers a BasinNameListener at once, and
 * its text changes reach setNameText. NameTextUpdate then applies them on the event thread.
 * buildUi only creates the caption, the value label and an invisible button, which subclasses
 * place in their own layout; subclasses also supply applyName.
 */
package hms.gui.editors;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import hms.Messages;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;

/**
 * A base editor that shows the name of the basin
 */
public abstract class BasinPanelBase extends BaseMetPanel
{
	protected Basin basin;
	protected BasinElement4 basinData;
	protected JLabel valueLabel;
	protected JLabel captionLabel;
	protected JButton hiddenButton;

	private BasinNameListener nameListener;
	private BasinPropertyListener propertyListener;
	
	/**
	 * Creates a new editor for the given basin data
	 */
	public BasinPanelBase( BasinElement4 model, Basin basinEvent )
	{
		basinData=model;
		basin = basinEvent;
		// The panel is passed in both roles; the listener keeps it to call setNameText on name
		// changes.
		nameListener=new BasinNameListener(this,this,basin);
		propertyListener=new BasinPropertyListener(this,this,model);
	}

	/**
	 * Return the name of this basin
	 * @return basin name
	 */
	public String getBasinName(){
		return basin.name();
	}

	/**
	 * Reset the text of the name field
	 * @param text the new text
	 */
	protected void setNameText( String text ) {
		SwingUtilities.invokeLater(new NameTextUpdate(this,text));
	}

	/**
	 * Return the model of this element
	 * @return backing model
	 */
	public BasinElement4 getBasinData(){
		return basinData;
	}

	/**
	 * Process a name change in the underlying model
	 * @param name new name
	 */
	public abstract void applyName( String name );

	/**
	 * Create all required sub-components of the UI
	 */
	public void buildUi()
	{
		Font defaultFont=getFont();
		Font boldfont=new Font(defaultFont.getName(),Font.BOLD,defaultFont.getSize());

		captionLabel=new JLabel(Messages.get("Element_BasinName_L"));
		captionLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		captionLabel.setToolTipText(Messages.get("Element_BasinName_TT"));
		captionLabel.setFont(boldfont);

		valueLabel=new JLabel(basin.name());
		valueLabel.setHorizontalAlignment(SwingConstants.LEADING);
		valueLabel.setFont(boldfont);

		hiddenButton=new JButton();
		// Created hidden so a subclass can place it beside the name labels without showing it.
		hiddenButton.setVisible(false);
	}

	/**
	 * Stop and release the sources that this editor is depending on
	 */
	@Override
	public void dispose()
	{
		// The null check plus clearing means a second dispose call releases nothing again.
		if(nameListener != null)
		{
			nameListener.release();
			nameListener=null;
		}		
		if(propertyListener != null)
		{
			propertyListener.release();
			propertyListener=null;
		}
		basin = null;
		basinData = null;
	}
}
