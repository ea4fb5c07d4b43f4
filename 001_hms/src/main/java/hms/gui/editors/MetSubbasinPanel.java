/*
 * Shows and edits the precipitation depth of one sub-basin of a hypothetical storm as a one-row,
 * two-column table holding a unit-dependent caption and the depth text. The constructor resolves
 * the storm and the sub-basin's precipitation method from the met model. buildUi then lays out the
 * name row and table and queues refreshDepth on the event thread. save parses the cell back into a
 * HecDouble on the sub-basin, and refresh re-reads the model. dispose drops the model references
 * and sets disposed, so pending refreshes return early.
 */
package hms.gui.editors;

import hec.heclib.util.HecDouble;

import hms.ObjectType;
import hms.Messages;
import hms.ParamRange;
import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.components.table.CellEditor;
import hms.gui.components.table.CellEditorFactory;
import hms.gui.components.table.HeaderRenderer;
import hms.gui.components.table.RatioTable;
import hms.gui.table.model.SedimentTableModel;
import hms.gui.widgets.TextField;
import hms.model.data.FieldLimits;
import hms.model.met.MetModel;
import hms.model.met.frequency.DepthSourceType;
import hms.model.met.frequency.HypotheticalStorm;
import hms.model.met.frequency.HypotheticalStormPrecip;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A {@link BaseMetPanel editor} for the depth of a storm sub-basin. This has a single row table for the depth
 * 
 */
public class MetSubbasinPanel extends BaseMetPanel
{
	/**
	 * Set by the constructor and nulled in dispose; transient keeps them out of serialization of
	 * the panel.
	 */
	private transient MetModel metModel; 
	private transient HypotheticalStorm metElement;
	private transient HypotheticalStormPrecip subbasin;
	private RatioTable table;
	
	/**
	 * Creates a new editor for the named sub-basin
	 */
	public MetSubbasinPanel(MetModel metEvent, String name)
	{
		metModel = metEvent;
		// Both casts expect a hypothetical storm and a hypothetical-storm precipitation method on
		// the named element; anything else throws ClassCastException here.
		metElement = (HypotheticalStorm)metModel.getPrecipitation();
		subbasin = (HypotheticalStormPrecip)metModel.getElement(name).getMethod();
		buildUi();
	}
	
	@Override
	public boolean hasChanges(ObjectType entity) {
		// check if the table data is modified
		boolean modified = false;
		if( entity.equals( ObjectType.MET ) )
			modified = ((SedimentTableModel)table.getModel()).isModified(); 
		return modified;
	}

	/**
	 * Release and clean up the internal variables
	 */
	@Override
	public void dispose()
	{
		// Queued refreshDepth runnables test disposed before touching the table or metElement, so
		// setting it stops them after these references are cleared.
		metModel=null;
		metElement=null;
		subbasin=null;
		disposed=true;
	}
	
	/**
	 * Create all required sub-components of the UI
	 */
	public void buildUi()
	{
		Font defaultFont=getFont();
		Font boldfont=new Font(defaultFont.getName(),Font.BOLD,defaultFont.getSize());

		JLabel nameLabel=new JLabel(Messages.get("Met_Subbasin_Name_L"));
		nameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		nameLabel.setToolTipText(Messages.get("Met_Subbasin_Name_TT"));
		nameLabel.setFont(boldfont);
		
		JLabel valueLabel=new JLabel(subbasin.getName());
		valueLabel.setHorizontalAlignment(SwingConstants.LEADING);
		valueLabel.setFont(boldfont);
		
		JPanel labelPanel=new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		labelPanel.add(nameLabel);
		labelPanel.add(valueLabel);
		
		// build a table model for the grid and add in the values
		SedimentTableModel tableModel = new SedimentTableModel(buildRows(),emptyHeaders());
		
		// add the depth table
		table=new RatioTable(tableModel);
		configureColumns(table);
		configureTable(table);
		configureEditing(table);
		// The depth cell already holds the text from buildRows; this queued refresh may then blank
		// it, for example when the storm uses a uniform depth or the grid source.
		refreshDepth();
		JScrollPane sp = new JScrollPane(table);
		sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		sp.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		
		// complete
		setLayout(new BorderLayout());
		add(labelPanel,BorderLayout.NORTH);
		add(sp,BorderLayout.CENTER);
	}
	
	private Object[][] buildRows()
	{
		String depthHeader;
		// A units code of 1 selects the US header key; every other code selects the SI key.
		if (metElement.getUnits() == 1)
			depthHeader = Messages.get("HypotheticalSubbasin_DepthHeader_US"); 
		else
			depthHeader = Messages.get("HypotheticalSubbasin_DepthHeader_SI");
		
		HecDouble depth = subbasin.getDepth();
		Object[][] rowData = new Object[1][2];
		rowData[0][0] = depthHeader;
		// Initial text comes from formatDepth, for example 2.50 becomes 2.5 and 100.0 becomes 100;
		// an undefined depth gives an empty cell.
		rowData[0][1] = formatDepth(depth);
		return rowData;
	}
	
	private String[] emptyHeaders()
	{
		String[] h = new String[2];
		h[0] = "";
		h[1] = "";
		return h;
	}
	
	private void configureTable(RatioTable table) {
		table.setFixedColumn(0);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	}
	
	private void configureColumns(RatioTable table) {
		
		TableColumnModel columnModel = table.getColumnModel();

		// configure formats for the first column
		TableColumn column = columnModel.getColumn(0);
		AlignedCellRenderer cr1 = new AlignedCellRenderer();
		cr1.setHorizontalAlignment(SwingConstants.LEADING);
		cr1.setWrapText(true);
		column.setCellRenderer(cr1);
		column.setHeaderRenderer(new HeaderRenderer());
		CellEditorFactory factory = new CellEditorFactory();
		column.setCellEditor(new CellEditor(factory));

		// configure formats for the second column
		column = columnModel.getColumn(1);
		AlignedCellRenderer cr2 = new AlignedCellRenderer();
		cr2.setHorizontalAlignment(SwingConstants.TRAILING);
		cr2.setWrapText(true);
		column.setCellRenderer(cr2);
		column.setHeaderRenderer(new HeaderRenderer());
		// Depth edits go through a text field capped at the numeric field length limit.
		TextField c1 = new TextField("",FieldLimits.NUMERIC.getLimit());
		column.setCellEditor(new CellEditor( c1 ));	
	}
	
	private void configureEditing(RatioTable table) {
		if( metModel.savePermitted() ) {
			table.setCellSelectionEnabled(true);
			SedimentTableModel model = (SedimentTableModel)table.getModel();
			// Column 1 is editable only when saving is allowed, the depth is not uniform, and the
			// precipitation method is not the frequency grid source. The two methods are compared
			// by their toString text.
			model.setColumnEditable(false,0);	// turn off column 0 editing here regardless
			model.setColumnEditable(!metElement.isUniformDepth() && 
					!metElement.getPrecipMethod().toString().equals(DepthSourceType.PRECIP_FREQ_GRID.toString()),1); //user control
			table.setSortable(false);
			table.setReorderable(false);
			table.setResizable(false);
		} else {
			// Without save permission both columns are read-only; sorting, reordering and resizing
			// are off in both branches.
			table.setCellSelectionEnabled(true);
			SedimentTableModel model = (SedimentTableModel)table.getModel();
			model.setColumnEditable(false,0);
			model.setColumnEditable(false,1);
			table.setSortable(false);
			table.setReorderable(false);
			table.setResizable(false);
		}
	}

	/**
	 * Update the element with model changes
	 * @return true if the processing was successful
	 */
	@Override
	public boolean save()
	{
		// commit the table edits and update the model
		boolean bOk=true;
		// Committing is switched on before the cell is read; the cell value is cast to String, so
		// it must hold text.
		table.setCommitting(true);
		SedimentTableModel model = (SedimentTableModel)table.getModel();
		
		// the depth stays undefined unless the text parses as a valid value
		HecDouble depth = new HecDouble();
		ParamRange test = new ParamRange();
		// This preset stays in place when the text fails to parse; the sub-basin then keeps its old depth.
		depth.set(-3.4028234663852886E38);
		test.parse((String)model.getValueAt(0, 1));
		if( test.isValid() ) {
			depth.set(test.getValue().value());
			depth.set(model.getValueAt(0, 1).toString());
		}
		// While the cell is shown the depth is written when it parsed; a blank cell of a uniform or
		// grid depth, or text that is no number, leaves it. save returns true in every case.
		if( test.isValid() && !metElement.isUniformDepth() && 
				!metElement.getPrecipMethod().toString().equals(DepthSourceType.PRECIP_FREQ_GRID.toString()) )
			subbasin.setDepth(depth);
		return bOk;
	}
	
	@Override
	public void refresh() {
		refreshDepth();
	}
	
	private void refreshDepth() {
		// The depth is read on the calling thread; the runnable below writes it into the table
		// later on the event thread.
		final HecDouble depth = subbasin.getDepth();
		SwingUtilities.invokeLater(
			()->{
					if( disposed ) return;
					table.setCommitting(true);
					SedimentTableModel model = (SedimentTableModel)table.getModel();
					
					// update models and the table (if needed)
					if( !metElement.isUniformDepth() && 
							!metElement.getPrecipMethod().toString().equals(DepthSourceType.PRECIP_FREQ_GRID.toString()) &&
							depth.isDefined() && depth.value() > 0.0 ) {
						String text = formatDepth(depth);
						model.setValueAt(text, 0, 1);
						model.setDisplayValue(text,0,1);
					} else {
						model.setValueAt("", 0, 1);
						model.setDisplayValue("", 0, 1);
					}
		});
	}
	
	private String formatDepth( HecDouble depth ) {
		if( !depth.isDefined() )
			return "";
		// stripTrailingZeros alone would turn 100.0 into 1E+2; toPlainString then prints it as
		// 100, and 2.50 as 2.5.
		return BigDecimal.valueOf(depth.value()).stripTrailingZeros().toPlainString();
	}
}
