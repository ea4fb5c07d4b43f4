/*
 * Edits which inflow diversion table an inflow diversion element uses, through a searchable combo
 * box and a chooser button. The constructor casts the element's diversion, registers listeners on
 * the element name, the diversion and the point store, then builds the UI. The combo always lists
 * a no-table entry first, followed by the store's diversion tables in name order. selectCurrent
 * shows the element's table, and save writes the selection back, storing an empty name for the
 * no-table entry. Updates are queued onto the event thread through small Runnable classes that
 * check disposed.
 */
package hms.gui.editors;

import hms.IconResources;
import hms.Hms;
import hms.Messages;
import hms.gui.editor.ElementEditorBase;
import hms.ObjectType;
import hms.gui.ChooserKind;
import hms.gui.DiversionChooser;
import hms.gui.explorer.ExplorerPane;
import hms.gui.widgets.LabeledField;
import hms.gui.components.Layouts;
import hms.gui.widget.SearchableComboBox;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement2;
import hms.model.basin.Diversion;
import hms.model.basin.diverter.InflowDiversion;
import hms.model.data.DataComparators;
import hms.model.data.FieldLimits;
import hms.model.data.ModelRegistry;
import hms.model.data.PairedDataType;
import hms.model.data.TableData;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * An element editor for an inflow diversion element from a basin.
 *
 */
public class DiversionPanel extends ElementEditorBase implements ActionListener
{
	// element properties
	protected InflowDiversion element; 

	protected JLabel nameLabel;
	protected SearchableComboBox<String> nameCombo;
	protected JButton chooserButton;

	private NameListenerC nameListener;
	private DataListenerC dataListener;
	private ChangeListenerC changeListener;

	/**
	 * Creates a new diversion editor
	 * @param ee basin element
	 * @param bee basin
	 */
	public DiversionPanel( BasinElement2 ee, Basin bee ){
		super(ee,bee);
		// Throws ClassCastException if the element's diversion is not an InflowDiversion.
		element=(InflowDiversion)((Diversion)basinElement).disableRouting();
		nameListener=new NameListenerC(this,this,basinElement);
		dataListener=new DataListenerC(this,this,element);
		changeListener=new ChangeListenerC(this,this,ModelRegistry.getPointStore()); 
		buildUi();
	}

	/**
	 * Determines if the receiver needs to be saved to the api
	 * @return true if there are changes to be saved
	 */
	@Override
	public boolean hasChanges( ObjectType entity ) {
		// determine the high level action
		if( entity.equals( ObjectType.BASIN ) ) {
			// Only the combo's modified state counts, and only for BASIN.
			if( nameCombo.isModified() ) return true;
		}
		return false;
	}

	/**
	 * Release and clean up the internal variables
	 */
	@Override
	public void dispose()
	{
		// Each listener is released behind a null check, so repeated calls release nothing twice.
		// disposed is set last so queued updates return early.
		super.dispose();
		if(nameListener != null) { nameListener.release();nameListener=null; }
		if(dataListener != null) { dataListener.release();dataListener=null; }
		if(changeListener != null) { changeListener.release();changeListener=null; }
		element=null;
		disposed=true;
	}

	/**
	 * Create all required sub-components of the UI
	 */
	@Override
	public void buildUi()
	{
		super.buildUi();

		Font defaultFont=getFont();
		Font boldfont=new Font(defaultFont.getName(),Font.BOLD,defaultFont.getSize());

		// build basic element name row
		JLabel labelLabel=new JLabel(Messages.get("Element_Name_L"));
		labelLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		labelLabel.setToolTipText(Messages.get("Element_Name_TT"));
		labelLabel.setFont(boldfont);

		nameLabel=new JLabel(basinElement.getName());
		nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
		nameLabel.setFont(boldfont);

		JButton hiddenButton2=new JButton();
		hiddenButton2.setVisible(false);
		
		// diversion table label
		LabeledField l2=new LabeledField(Messages.get("DIF_IDF_L"),true);
		l2.setToolTipText(Messages.get("DIF_IDF_TT"));
		
		// build table name choice
		nameCombo = new SearchableComboBox<>(FieldLimits.NAMES.getLimit());
		chooserButton = new JButton(IconResources.get("DIALOG_PairedDataChooser"));
		// The button is made square at the combo's height, for example a preferred height of 24
		// gives a 24 by 24 button; maximum, minimum, preferred and current size are matched alike.
		int th = (int)nameCombo.getMaximumSize().getHeight(); 
		int tm = (int)nameCombo.getMinimumSize().getHeight(); 
		int tp = (int)nameCombo.getPreferredSize().getHeight(); 
		chooserButton.setMaximumSize(new Dimension(th,th));
		chooserButton.setMinimumSize(new Dimension(tm,tm));
		chooserButton.setPreferredSize(new Dimension(tp,tp));
		int tb = (int)nameCombo.getSize().getHeight(); 
		chooserButton.setSize(tb,tb);
		chooserButton.setToolTipText(Messages.get("DIF_FunctionChooser_TT"));
		chooserButton.setActionCommand("select_diversion");
		chooserButton.addActionListener(this);
		// The list is filled before selecting, because selectCurrent falls back to the no-table
		// entry when the element's name is not present.
		populateList();
		selectCurrent(true);
		
		// create the element layout
		Layouts layout=new Layouts(3,3);
		layout.setColumnWeight(0,0.75);layout.setColumnWeight(1,0.50);layout.setColumnWeight(2,1.00);
		layout.setColumnAnchor(0,Layouts.ANCHOR_START);layout.setColumnAnchor(1,Layouts.ANCHOR_END);layout.setColumnAnchor(2,Layouts.ANCHOR_FULL);
		layout.setRowAnchor(0,Layouts.ANCHOR_CENTER);layout.setRowAnchor(1,Layouts.ANCHOR_CENTER);layout.setRowAnchor(2,Layouts.ANCHOR_CENTER);
		layout.setInsets(12,4,4,4);layout.setFillMode(2);layout.setGap(4);layout.setCellFill(0,0,Layouts.FILL_BOTH);layout.setCellFill(1,0,Layouts.FILL_BOTH);layout.setCellFill(2,0,Layouts.FILL_BOTH);
		layout.setCellAnchor(0,0,Layouts.FILL_BOTH);layout.setRowWeight(0,0.00);layout.setRowWeight(1,1.00);layout.setRowWeight(2,0.00);
		setLayout(layout);
		
		// add the components following our layout plan
		add(captionLabel);
		add(valueLabel);
		add(hiddenButton);
		add(labelLabel);
		add(nameLabel);
		add(hiddenButton2);
		add(l2);
		add(nameCombo);
		add(chooserButton);
		setControlsEnabled(true);
	}

	/**
	 * Support routine to enable or disable controls that need saveable elements
	 * @param bFlag true to update the controls now, false to update them later on the event thread
	 */
	public void setControlsEnabled(boolean bFlag) {
		// Read once here, so the deferred path uses the permission as it was at call time.
		boolean savePermitted = basin.savePermitted();
		if( bFlag ) {
			if( savePermitted ) {
				// A size below 2 means only the no-table entry is listed. For example, an empty
				// store gives size 1 and disables both controls, and one table gives size 2 and
				// enables them.
				if( nameCombo.getModel().getSize() < 2 ) {
					nameCombo.setEnabled(false);
					chooserButton.setEnabled(false);
				} else {
					nameCombo.setEnabled(true);
					chooserButton.setEnabled(true);
				}
			} else {
				nameCombo.setEnabled(false);
				chooserButton.setEnabled(false);
			}
		} else {
			SwingUtilities.invokeLater(new ControlsEnabler(this,savePermitted) );
		}
	}

	/**
	 * Update the element with panel changes
	 * @return true if the processing was successful
	 */
	@Override
	public boolean save()
	{
		// The data listener is detached while the table name is written and recreated afterwards,
		// so it is not attached during this write.
		if(dataListener != null) { dataListener.release(); dataListener=null; }
		
		boolean bGood=true;
		int iStatus;
		
		// an empty table name is stored when no table is selected
		String newTableName=(String)nameCombo.getSelectedItem();
		// The no-table entry is recognised by its localized text and stored as an empty name.
		if( newTableName.compareTo(Messages.get("DIF_No_IDF_Name")) == 0 ) {
			iStatus=element.setTableName("");
		} else {
			iStatus=element.setTableName(newTableName);
		}
		
		// re-create refresher
		dataListener=new DataListenerC(this,this,element);
		// Any non-zero status from setTableName makes save return false; the listener is recreated
		// either way.
		if( iStatus!=0 ) bGood=false;
		return bGood;
	}

	/**
	 * Refresh the editing components that this writer responds to
	 */
	@Override
	public void refresh() {
		selectCurrent(false);
	}
	
	/**
	 * Update the label using data from the model
	 * @param name the new name from the element
	 */
	@Override
	public void applyName(String name)
	{
		// The label is set later on the event thread by NameLabelUpdate, which skips a disposed
		// editor.
		SwingUtilities.invokeLater( new NameLabelUpdate(this,name) );
	}

	
	
	
	
	// routines for the name combo and chooser button
	
	/*
	 * Load the available inflow diversion table names into the combo box and sort them
	 */
	private void populateList()
	{
		if( nameCombo != null )
		{
			// Only tables of the inflow diversion type are listed.
			List<TableData> available = ModelRegistry.getPointStore().listPoints(PairedDataType.INFLOW_DIVERSION_TABLE);
			Vector<String> names=new Vector<>(available.size()); 
			for( int ii=0; ii<available.size(); ii++ ) {
				TableData item = available.get(ii);
				names.add( item.getName() );
			}
			
			// sort the return to alphabetic order
			Collections.sort(names,DataComparators.byName());
			// Inserted after sorting, so the no-table entry stays at index 0 whatever its text.
			names.add(0, Messages.get("DIF_No_IDF_Name") );
			
			// and set the items
			nameCombo.setModel( new DefaultComboBoxModel<>(names) );
			// Controls are re-evaluated because the list size decides whether they can be enabled.
			setControlsEnabled(true);
		}
	}

	/*
	 *  Update the control to select the table name of the element
	 *  @param element_first true to update the control now, false to update it later on the event thread
	 */
	private void selectCurrent(boolean element_first) {
		if(element_first) {
			String tabName=element.getTableName();
			// A null or empty table name selects the no-table entry.
			if( tabName != null && tabName.length() > 0)
			{
				nameCombo.setSelectedItem(tabName);
				nameCombo.setSearchText(tabName);
				// If the combo still reports no selection after this, the no-table entry is
				// selected instead.
				if( nameCombo.getSelectedItem() == null ) {
					nameCombo.setSelectedItem( Messages.get("DIF_No_IDF_Name") );
					nameCombo.setSearchText( Messages.get("DIF_No_IDF_Name") );
				}
			}
			else
			{
				nameCombo.setSelectedItem( Messages.get("DIF_No_IDF_Name") );
				nameCombo.setSearchText( Messages.get("DIF_No_IDF_Name") );
			}
		} else {
			String tabName=element.getTableName();
			// The table name is read now; NameComboUpdate applies the same matching on the event
			// thread later.
			SwingUtilities.invokeLater( new NameComboUpdate(this,tabName) );
		}
	}

	/**
	 * Queues a DiversionUpdate for this editor on the event thread.
	 */
	final void onDiversionChanged() { SwingUtilities.invokeLater(new DiversionUpdate(this)); }

	/**
	 * Open the chooser for the inflow diversion table
	 * @param e the event that is received
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if( e.getActionCommand().compareTo("select_diversion") == 0 ) {
			// build sorted map of available names and data
			TreeMap available=new TreeMap<>(DataComparators.byName());
			// Starts at index 1 to skip the no-table entry. Each name is looked up again in the
			// registry to pair it with its data, and the map keeps the pairs in name order.
			for( int ii=1; ii<nameCombo.getModel().getSize(); ii++ ) {
				TableData paired = ModelRegistry.findPointAlt( nameCombo.getModel().getElementAt(ii), PairedDataType.INFLOW_DIVERSION_TABLE);
				available.put(paired.getName(),paired.getData());
			}
			
			// create the chooser dialog
			DiversionChooser chooser=null;
			// The dialog owner depends on the container four levels up. Inside an ExplorerPanel
			// the main frame is used, inside another JPanel the container three levels further up
			// is cast to Frame, and otherwise no chooser opens.
			Component parent=getParent().getParent().getParent().getParent();
			if(parent instanceof ExplorerPane){
				chooser=new DiversionChooser(Hms.hmsFrame(),ChooserKind.DIVERSION,nameCombo,available,PairedDataType.INFLOW_DIVERSION_TABLE);
			} else if(parent instanceof JPanel){
				chooser=new DiversionChooser((Frame)parent.getParent().getParent().getParent(),ChooserKind.DIVERSION,nameCombo,available,PairedDataType.INFLOW_DIVERSION_TABLE);
			}
			if( chooser != null ) chooser.open();
		}
	}	

}
