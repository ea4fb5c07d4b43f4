package hms.gui.sediment;

import hms.gui.components.table.AlignedCellRenderer;
import hms.gui.components.table.CellEditor;
import hms.gui.components.table.CellEditorFactory;
import hms.gui.components.table.ComboCellEditor;
import hms.gui.components.table.HeaderRenderer;
import hms.gui.components.table.RatioTable;
import hms.gui.components.table.ReportTableListener;
import hms.gui.table.model.SedimentTableModel;
import hms.model.Project;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinReachComparator;
import hms.model.basin.ReachComparator;
import hms.model.basin.ReachElement;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.ModelVersion;
import hms.model.basin.sediment.ErosionLimitMethod;
import hms.model.basin.sediment.DepositionLimitMethod;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.sediment2.ReachDetails;
import hms.model.data.DataCatalog;
import hms.model.data.ModelRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

//==============================================================================
/**
* View/edit table for the Fischer reach sediment parameters.
*/
public class FischerReachPanel extends SedimentTablePanel 
        implements ReportTableListener, TableModelListener
{
    /**
     * Presenter built in the constructor over the registry's point store; release disposes it and
     * sets the field to null, so a second release skips it.
     */
    private DiameterTableListener diameterPresenter;
    /**
     * Presenter built over the registry's series store; like diameterPresenter it is disposed once
     * in release and then nulled.
     */
    private TableChangeListenerB gradingPresenter;
    /**
     * One FischerReachChangeListener per Fischer reach loaded by loadReachRows, each bound to that
     * reach's diameter table object. release releases every entry and then empties the list.
     */
    private List<FischerReachChangeListener> reachPresenters = new Vector<FischerReachChangeListener>();
    /**
     * Presenter bound to the basin's sediment object as a whole rather than to a single reach;
     * released and nulled by release.
     */
    private MethodCellHandler methodPresenter;
    /**
     * One ParticleRow per Fischer reach loaded by loadParticleRows, each holding that reach's
     * particle properties; emptied by release after every entry has been released.
     */
    private List<ParticleRow> particlePresenters = new Vector<ParticleRow>();


	//----------------------------------------------------------------------
    public FischerReachPanel(Project parentProject, 
                             BasinModel basin,
                             List<String> basinElementLabels, 
                             boolean firstElementSelected)
	//----------------------------------------------------------------------
    {
        // Runs before any presenter is created, since the loaders and buildTable below depend on
        // the inherited basin and selectionMode fields.
        super(parentProject, basin, basinElementLabels);
        
        // The registry's point and series stores are fetched once here and handed to the two
        // table-level presenters created next.
        DataCatalog ds = ModelRegistry.getPointStore();
		hms.model.data.GageManager gm = hms.model.data.ModelRegistry.getSeriesStore();
		
		// create the table change listeners
		diameterPresenter = new DiameterTableListener(this, this, ds);
		gradingPresenter = new TableChangeListenerB(this, this, gm);
		// The panel itself fills both of the first two constructor arguments of each presenter, as
		// it does for the row presenters below.
		methodPresenter = new MethodCellHandler(this, this, this.basin.getSediment());
        
        // Both loaders walk the same element selection that buildRowData later displays, and both
        // run before buildTable, so the presenter lists are already filled when the table first
        // appears.
        loadParticleRows(basinElementLabels);
        loadReachRows(basinElementLabels);
        
		// firstElementSelected is not used while building the model; buildTable forwards it to
		// addTablePane at its very end.
		buildTable(firstElementSelected);
    }
    
    /**
    Creates and loads the ParticleRow presenters.
    
    @param elementNames a list of selected Fischer Reach element names, one for each
    row of the table.
    */
    protected void loadParticleRows(List<String> elementNames)
    {
        // get selected particle properties
        List elems = null;
        
        // Which elements get presenters depends on the inherited selection mode: INITIAL_SELECTION
        // looks up only the named elements, ALL_ELEMENTS takes every element of the basin; both
        // lookups pass the FISCHER filter.
        if(selectionMode.equals(SelectionMode.INITIAL_SELECTION))
        {
            elems = basin.getElements(elementNames, SedimentRouteMethod.FISCHER);
        }
        else if(selectionMode.equals(SelectionMode.ALL_ELEMENTS))
        {
            elems = basin.getAllElements(SedimentRouteMethod.FISCHER);
        }
        
        // One presenter per element, in the order the basin returned them; an empty list creates
        // none and leaves particlePresenters empty.
        int size = elems.size();
        for(int i = 0; i < size; i++)
        {
            // The casts require each element to be a ReachElement whose details return
            // ParticleProperties; any other type throws ClassCastException here and stops the
            // constructor.
            hms.model.basin.sediment2.ParticleProperties petty =
                ((ReachElement)elems.get(i)).getDetails().getParticles();
            
            ParticleRow particlePresenter = new ParticleRow(this, this, petty);
            
            // Presenters are only collected here; they are released together in release.
            this.particlePresenters.add(particlePresenter);
        }
    }
    
    /**
    Creates and loads the FischerReachChangeListener presenters.
    
    @param reachNames a list of selected Fischer Reach element names, one for each
    row of the table.
    */
    protected void loadReachRows(List<String> reachNames)
    {
        // Uses the same mode test and the same FISCHER lookups as loadParticleRows, so both
        // presenter lists get one entry per selected reach in the same order.
        List elems = null;
        
        if(selectionMode.equals(SelectionMode.INITIAL_SELECTION))
        {
            elems = basin.getElements(reachNames, SedimentRouteMethod.FISCHER);
        }
        else if(selectionMode.equals(SelectionMode.ALL_ELEMENTS))
        {
            elems = basin.getAllElements(SedimentRouteMethod.FISCHER);
        }
        
        int size = elems.size();
        for(int i = 0; i < size; i++)
        {
            // Each reach presenter is bound to the diameter table object held by the reach
            // details, not to a copy made by this panel.
            ReachDetails details = ((ReachElement)(elems.get(i))).getDetails();
            
            FischerReachChangeListener reachPresenter =
                new FischerReachChangeListener(this, this,
                    details.getDiameterTable());
            
            // Collected so release can release every reach presenter later.
            reachPresenters.add(reachPresenter);
        }
    }
    
    //-------------------------------------------------------------------------
    @Override
    public String getTitle()
    //-------------------------------------------------------------------------
    {
        // Localized title followed by the basin name in brackets and a trailing space; for a basin
        // named Upper the result ends in " [Upper] ".
        return hms.Messages.getString("Global_SedimentFischersReach_Title").concat(" [" + basin.name() + "] ");
    }
	
    //-------------------------------------------------------------------------
    @Override
    protected String getPrintHeader()
    //-------------------------------------------------------------------------
    {
        // Builds one line from four groups, project label and name, basin label and name, the
        // method label, then the Fischer reach title, with three spaces before the basin and
        // method groups.
        return (hms.Messages.getString("Global_Print_Project") + " " + project.name()).concat(
            "   " + hms.Messages.getString("Global_Print_Basin") + " " + basin.name()).concat(
            "   " + hms.Messages.getString("Global_Print_Method")).concat(
            " " + hms.Messages.getString("Global_SedimentFischersReach_Title"));
    }
    
    //-------------------------------------------------------------------------
    @Override
    public String getDefaultFileName()
    //-------------------------------------------------------------------------
    {
        // The file name is the basin name, one space, the localized title and ".txt"; the whole
        // string is then passed through DataTimeUtil.sanitize before being returned.
        StringBuilder sb = new StringBuilder(basin.name());
        sb.append(" ");
        sb.append(hms.Messages.getString("Global_SedimentFischersReach_Title"));
        sb.append(".txt");

        return hms.util.DataTimeUtil.sanitize(sb.toString());
    }
    
    //-------------------------------------------------------------------------
    @Override
    public void release()
    //-------------------------------------------------------------------------
    {   
        // Superclass resources go first, then each presenter; the null checks, the nulled fields
        // and the cleared lists let release run again without releasing any presenter twice.
        super.release();
        
        if(this.diameterPresenter != null)
        {
            this.diameterPresenter.dispose();
            this.diameterPresenter = null;
        }
        
        if(this.gradingPresenter != null)
        {
            this.gradingPresenter.dispose();
            this.gradingPresenter = null;
        }
        
        if(this.reachPresenters.size() > 0)
        {
            FischerReachChangeListener presenter = null;
            // The loop walks an ArrayList copy, so it stays independent of any change to
            // reachPresenters made while the presenters are being released.
            List<FischerReachChangeListener> listeners =
                new ArrayList<FischerReachChangeListener>(this.reachPresenters);
            
            for(int i = 0; i < listeners.size(); ++i)
            {
                presenter = listeners.get(i);
                presenter.release();
                presenter = null;
            }
            listeners.clear();
            
            // The live list is emptied only after every presenter in the copy has been released.
            this.reachPresenters.clear();
        }
        
        if(this.methodPresenter != null)
        {
            // Unlike the two table presenters, which are disposed, the method presenter is
            // released; it is then nulled like them.
            this.methodPresenter.release();
            this.methodPresenter = null;
        }
        
        if(this.particlePresenters.size() > 0)
        {
            ParticleRow presenter = null;
            // Same copy-then-release order as for the reach presenters, ending with the live list
            // cleared.
            List<ParticleRow> presenters =
                new ArrayList<ParticleRow>(this.particlePresenters);
            
            for(int i = 0; i < presenters.size(); ++i)
            {
                presenter = presenters.get(i);
                presenter.release();
                presenter = null;
            }
            presenters.clear();
            
            this.particlePresenters.clear();
        }
    }

    //-----------------------------------------------------------------------
    @Override
    public int getMethodId()
    //-----------------------------------------------------------------------
    {
        // Constant returned for every instance of this panel; getMethod gives the matching element
        // filter.
        return 8;
    }
    
    //-----------------------------------------------------------------------
    @Override
    public SedimentRouteMethod getMethod()
    //-----------------------------------------------------------------------
    {
        // The same FISCHER filter that both row loaders pass to the basin.
        return SedimentRouteMethod.FISCHER;
    }
    
	//----------------------------------------------------------------------
    public void buildTable(boolean firstElementSelected)
    //----------------------------------------------------------------------
    {		
		// The inherited reset runs before anything else, so the rebuild starts from the
		// superclass's cleared state.
		reset();
        
        // updating stays true until the new table pane is attached, which makes onLabelChanged
        // ignore label events raised during the build.
        updating = true;

        // Column headers depend on the basin's unit system; the row data comes from buildRowData,
        // which returns null instead of an empty array when there are no rows.
        Object col[] = buildColumnNames(basin.getUnitSystem());
        Object row[][] = buildRowData();
        
        // set up the data model
        SedimentTableModel tableModel = new SedimentTableModel(row, col);
        // A new model and table are created on every build; the panel registers for report events
        // from the table and for model changes, the latter driving tableChanged.
        table = new RatioTable(tableModel);
        table.addReportListener(this);
        tableModel.addTableModelListener(this);
        
        TableColumnModel colModel = table.getColumnModel();
        
        //  column 1 - Reach Name
        TableColumn column = colModel.getColumn(0);
        // The reach name column is leading-aligned with wrapped text; all other columns below use
        // trailing alignment.
        AlignedCellRenderer textRenderer = new AlignedCellRenderer();
        textRenderer.setHorizontalAlignment(SwingConstants.LEADING);
        textRenderer.setWrapText(true);
        column.setCellRenderer(textRenderer);
		column.setHeaderRenderer(new HeaderRenderer()); 
        // Every column gets its own CellEditorFactory and CellEditor instance; none are shared
        // between columns.
        CellEditorFactory factory = new CellEditorFactory();
        column.setCellEditor(new CellEditor(factory));
        
        //  column 2 - Clay Disp
        column = colModel.getColumn(1);
        // Columns 1 to 12 alternate displacement and travel values for clay, silt, sand, gravel,
        // cobble and boulder, each with a trailing-aligned wrapping renderer and a factory-based
        // text editor.
        AlignedCellRenderer numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer()); 
        factory = new CellEditorFactory();
        column.setCellEditor(new CellEditor(factory));  		
        
        //  column 3 - Clay Particle Travel
        column = colModel.getColumn(2);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer()); 
        factory = new CellEditorFactory();
        column.setCellEditor(new CellEditor(factory));
        
        //  column 4 - Silt Disp
        column = colModel.getColumn(3);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer()); 
        factory = new CellEditorFactory();
        column.setCellEditor(new CellEditor(factory));
        
        //  column 5 - Silt Particle Travel
        column = colModel.getColumn(4);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer()); 
        factory = new CellEditorFactory();
        column.setCellEditor(new CellEditor(factory));
        
        //  column 6 - Sand Disp
        column = colModel.getColumn(5);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer()); 
        factory = new CellEditorFactory();
        column.setCellEditor(new CellEditor(factory));
        
        //  column 7 - Sand Particle Travel
        column = colModel.getColumn(6);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer()); 
        factory = new CellEditorFactory();
        column.setCellEditor(new CellEditor(factory));
        
        //  column 8 - Gravel Disp
        column = colModel.getColumn(7);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer()); 
        factory = new CellEditorFactory();
        column.setCellEditor(new CellEditor(factory));
        
        //  column 9 - Gravel Particle Travel
        column = colModel.getColumn(8);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer()); 
        factory = new CellEditorFactory();
        column.setCellEditor(new CellEditor(factory));
        
        //  column 10 - Cobble Disp
        column = colModel.getColumn(9);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer()); 
        factory = new CellEditorFactory();
        column.setCellEditor(new CellEditor(factory));
        
        //  column 11 - Cobble Particle Travel
        column = colModel.getColumn(10);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer()); 
        factory = new CellEditorFactory();
        column.setCellEditor(new CellEditor(factory));
        
        //  column 12 - Boulder Disp
        column = colModel.getColumn(11);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer()); 
        factory = new CellEditorFactory();
        column.setCellEditor(new CellEditor(factory));
        
        //  column 13 - Boulder Particle Travel
        column = colModel.getColumn(12);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer()); 
        factory = new CellEditorFactory();
        column.setCellEditor(new CellEditor(factory));

        //  column 14 - Name of selected Diameter Table
		// this  get the diameter percent tables, which is what the combobox 
		// will use to build a list of alternates
        Vector<String> tempName = new Vector<String>();
        // ttypeName is reused as a scratch variable for every combo list built below.
        String ttypeName = null;
        // The diameter combo offers every diameter percent table in the registry, ordered by
        // PairedDataComparator and shown by full name.
        List<hms.model.data.PairedData> vector = hms.model.data.ModelRegistry.listPoints(hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE);
		Collections.sort(vector, new hms.model.data.PairedDataComparator());
        
		// The no-name label is added before the loop, so it is always item 0 ahead of the sorted
		// table names; commitTable turns that label back into an empty table name.
		tempName.add(hms.Messages.getString("Global_SedimentFischersReach_TableNoName"));
        for (int i = 0; i< vector.size(); i++)
        {
			ttypeName = vector.get(i).getFullName();
			tempName.add(ttypeName);
		}
        // refreshDiameterCombo later swaps this combo's model by reaching through the column's
        // CellEditor to its ComboCellEditor, so column 13 must keep a CellEditor that wraps a
        // ComboCellEditor.
        column = colModel.getColumn(13);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer());
		ComboCellEditor comboEditor = new ComboCellEditor(); 
		comboEditor.setModel(new DefaultComboBoxModel<String>(tempName));
		column.setCellEditor(new CellEditor(comboEditor));

        //  column 15 - Criterion for Bed Material Erosion Limit
        tempName = new Vector<String>();
		// Erosion criterion choices are the None label and the length/depth label; commitTable
		// stores NONE only for the exact None text and CHARACTERISTIC_LENGTH for anything else.
		ttypeName = hms.Messages.getString("Global_SedimentFischersReach_None");
		tempName.add(ttypeName);
        ttypeName = hms.Messages.getString("Global_SedimentFischersReach_LengthDepth");
        tempName.add(ttypeName);
		// make sure list is sorted
		Collections.sort(tempName, hms.model.data.DataComparators.getStringComparator());
		
        column = colModel.getColumn(14);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer());
		comboEditor = new ComboCellEditor(); 
		comboEditor.setModel(new DefaultComboBoxModel<String>(tempName));
		column.setCellEditor(new CellEditor(comboEditor));
		
        //  column 16 - Method for Bed Material Deposition Limit
        tempName = new Vector<String>();
		// Deposition choices are the None label and the effective depth label, which commitTable
		// stores as FALL_VELOCITY and buildRowData shows whenever the method is FALL_VELOCITY.
		ttypeName = hms.Messages.getString("Global_SedimentFischersReach_None");
		tempName.add(ttypeName);
        ttypeName = hms.Messages.getString("Global_SedimentFischersReach_EffectiveDepth");
        tempName.add(ttypeName);
		// make sure list is sorted
		Collections.sort(tempName, hms.model.data.DataComparators.getStringComparator());
		
        column = colModel.getColumn(15);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer());
		comboEditor = new ComboCellEditor(); 
		comboEditor.setModel(new DefaultComboBoxModel<String>(tempName));
		column.setCellEditor(new CellEditor(comboEditor));

        //  column 17 - Method for Water Temperature
        tempName = new Vector<String>();
        // Temperature method choices are the Average and Time Series labels; the sort orders them
        // by their localized text, so their order in the combo can differ between languages.
        ttypeName = hms.Messages.getString("Global_SedimentFischersReach_Average");
		tempName.add(ttypeName);
        ttypeName = hms.Messages.getString("Global_SedimentFischersReach_TimeSeries");
		tempName.add(ttypeName);
		// make sure list is sorted
		Collections.sort(tempName, hms.model.data.DataComparators.getStringComparator());
		
        column = colModel.getColumn(16);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer());
		comboEditor = new ComboCellEditor(); 
		comboEditor.setModel(new DefaultComboBoxModel<String>(tempName));
		column.setCellEditor(new CellEditor(comboEditor));
		
        //  column 18 - Average Temperature
        column = colModel.getColumn(17);
        // Column 17 holds the average temperature as text, edited with a plain factory editor;
        // updateRowEditability opens it only in average mode.
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer()); 
		factory = new CellEditorFactory();
		column.setCellEditor(new CellEditor(factory));
		
        //  column 19 - Name of Water Temperature Time Series Gage
        tempName = new Vector<String>();
        ttypeName = null;
        // The gage combo lists every temperature gage in the registry, ordered by
        // TemperatureGageComparator and shown by getName4, with the no-name label again first.
        List<hms.model.data.DataGage> tempGages = hms.model.data.ModelRegistry.listSeries(hms.model.data.GageType.TEMPERATURE_GAGE);
		Collections.sort(tempGages, new hms.model.data.TemperatureGageComparator());
		tempName.add(hms.Messages.getString("Global_SedimentFischersReach_TableNoName"));
        
		for(int i=0; i< tempGages.size() ; i++)
        {
			ttypeName = tempGages.get(i).getName4();
			tempName.add(ttypeName);
		}
        column = colModel.getColumn(18);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer());
		comboEditor = new ComboCellEditor(); 
		comboEditor.setModel(new DefaultComboBoxModel<String>(tempName));
		column.setCellEditor(new CellEditor(comboEditor));
		
        //  column 20 - Average Bed Width
        column = colModel.getColumn(19);
        // Columns 19 to 21 (bed width, bed depth, active bed factor) are plain trailing-aligned
        // text columns with factory editors.
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer()); 
		factory = new CellEditorFactory();
		column.setCellEditor(new CellEditor(factory));
		
        //  column 21 - Average Bed Depth
        column = colModel.getColumn(20);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer()); 
		factory = new CellEditorFactory();
		column.setCellEditor(new CellEditor(factory));
		
        //  column 22 - Active Bed Factor
        column = colModel.getColumn(21);
        numberRenderer = new AlignedCellRenderer();
        numberRenderer.setHorizontalAlignment(SwingConstants.TRAILING);
        numberRenderer.setWrapText(true);
        column.setCellRenderer(numberRenderer);
		column.setHeaderRenderer(new HeaderRenderer()); 
		factory = new CellEditorFactory();
		column.setCellEditor(new CellEditor(factory));

        // Individual cells can be selected; the reach name column is read-only in both branches
        // below, since its text is the key used to find each reach again.
        table.setCellSelectionEnabled(true);
        tableModel.setColumnEditable(false, 0);
        
        // editors
		if (basin.savePermitted())
		{
			// With save permission every data column is editable at the column level;
			// updateRowEditability then sets per-cell editability for the temperature, cobble and
			// boulder cells.
			tableModel.setColumnEditable(true, 1);
			tableModel.setColumnEditable(true, 2);
			tableModel.setColumnEditable(true, 3);
			tableModel.setColumnEditable(true, 4);
			tableModel.setColumnEditable(true, 5);
			tableModel.setColumnEditable(true, 6);
			tableModel.setColumnEditable(true, 7);
			tableModel.setColumnEditable(true, 8);
			tableModel.setColumnEditable(true, 9);
			tableModel.setColumnEditable(true, 10);
			tableModel.setColumnEditable(true, 11);
			tableModel.setColumnEditable(true, 12);
			tableModel.setColumnEditable(true, 13);
			tableModel.setColumnEditable(true, 14);
			tableModel.setColumnEditable(true, 15);
			tableModel.setColumnEditable(true, 16);
			tableModel.setColumnEditable(true, 17);
			tableModel.setColumnEditable(true, 18);
			tableModel.setColumnEditable(true, 19);
			tableModel.setColumnEditable(true, 20);
			tableModel.setColumnEditable(true, 21);
		}
		else
		{
			// Without save permission all 21 data columns are read-only.
			tableModel.setColumnEditable(false, 1);
			tableModel.setColumnEditable(false, 2);
			tableModel.setColumnEditable(false, 3);
			tableModel.setColumnEditable(false, 4);
			tableModel.setColumnEditable(false, 5);
			tableModel.setColumnEditable(false, 6);
			tableModel.setColumnEditable(false, 7);
			tableModel.setColumnEditable(false, 8);
			tableModel.setColumnEditable(false, 9);
			tableModel.setColumnEditable(false, 10);
			tableModel.setColumnEditable(false, 11);
			tableModel.setColumnEditable(false, 12);
			tableModel.setColumnEditable(false, 13);
			tableModel.setColumnEditable(false, 14);
			tableModel.setColumnEditable(false, 15);
			tableModel.setColumnEditable(false, 16);
			tableModel.setColumnEditable(false, 17);
			tableModel.setColumnEditable(false, 18);
			tableModel.setColumnEditable(false, 19);
			tableModel.setColumnEditable(false, 20);
			tableModel.setColumnEditable(false, 21);
		}
        
        // Sorting is turned off for the table, its columns and its rows, and columns cannot be
        // dragged; commitTable reads cells through table.getValueAt with fixed column numbers,
        // which are view indices, so moved columns would send values to the wrong fields.
        table.setSortable(false);
        table.setColumnSortable(false);
        table.setRowSortable(false);
        table.setDefaultRowIndex(0);	
		table.getTableHeader().setReorderingAllowed(false);

		// Per-cell editability depends on the method values already in the model, so it is applied
		// only after the model has been filled and the column-level flags set.
		updateRowEditability();
		
        // set column sizes
        TableColumn modelColumn = colModel.getColumn(0);
	    // Every column, the name column included, gets the same 60, 120 and 180 pixel minimum,
	    // preferred and maximum widths; 22 columns at 120 pixels come to 2640 pixels, so the
	    // horizontal scroll bar usually shows.
	    modelColumn.setMinWidth(60);
	    modelColumn.setPreferredWidth(120);
	    modelColumn.setMaxWidth(180);
        for(int i=1; i<colModel.getColumnCount(); i++)
        {
		    modelColumn = colModel.getColumn(i);
		    modelColumn.setMinWidth(60);
		    modelColumn.setPreferredWidth(120);
		    modelColumn.setMaxWidth(180);
	    }
        
        // create a scroll pane for the table
	    JScrollPane sp = new JScrollPane(table);
	    sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	    sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // AUTO_RESIZE_OFF keeps the preferred widths instead of squeezing all 22 columns into the
        // viewport width.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// add the table/scroll pane back to the panel      
	    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION); // only allow a single interval
        // The first row is selected only when rows exist, as an empty table has no row 0 to
        // select.
        if (table.getRowCount() > 0)
			table.getSelectionModel().setSelectionInterval(0,0); // make sure the first row is selected
        // The scroll pane is handed to the inherited addTablePane together with the flag the
        // constructor received.
        addTablePane(sp, firstElementSelected);
        
        // updating is cleared only after the pane is attached, so label events raised while
        // attaching are still ignored.
        updating = false;
		
		table.repaint();
	}    
    
	//----------------------------------------------------------------------------
    @Override
    public boolean commitTable(boolean recordToConsole)
    //-----------------------------------------------------------------------
    {
        // turn on editing
        table.setEditingEnabled(true);
        
        // updating is true for the whole commit, so onLabelChanged ignores label events that
        // arrive meanwhile.
        updating = true;
        // dataOk starts true and can only turn false; a bad row does not stop the loop, so later
        // rows are still written.
        boolean dataOk = true;
        int rowCount = table.getRowCount();
         
        for(int i=0; i < rowCount; ++i)
        {
            // averageError is reset per row and stays 0 when the deposition method is None or the
            // temperature method is a time series, because the average is not parsed in those
            // cases.
            int averageError = 0;
            
            // Each row is matched to its reach by the name in column 0 through basin.findElement,
            // and values go straight into that reach's details; every field is handed to its parse
            // method whatever happens to the other fields.
            String labelName = (String)table.getValueAt(i, 0);
            ReachElement element = (ReachElement)basin.findElement(labelName);
			hms.model.basin.sediment2.ReachDetails reach = element.getDetails();

			// Clay particles: 
			hms.model.basin.sediment2.ParticleProperties prty =
				reach.getParticles();
			
			String inputEntry;
			
            // Columns 1 to 12 are parsed pairwise per particle class, displacement then travel,
            // and each return value counts as an error when it is nonzero.
            inputEntry = (String)table.getValueAt(i, 1);
			int clayDispError = prty.parseDisplacement(GrainType.CLAY,inputEntry);
            
            inputEntry = (String)table.getValueAt(i, 2);
			int clayTravError = prty.parseTravel(GrainType.CLAY,inputEntry);
			
			// Silt particles: 
            inputEntry = (String)table.getValueAt(i, 3);
			int siltDispError = prty.parseDisplacement(GrainType.SILT,inputEntry);
			
            inputEntry = (String)table.getValueAt(i, 4);
			int siltTravError = prty.parseTravel(GrainType.SILT,inputEntry);

			// Sand particles: 
            inputEntry = (String)table.getValueAt(i, 5);
			int sandDispError = prty.parseDisplacement(GrainType.SAND,inputEntry);			
            
            inputEntry = (String)table.getValueAt(i, 6);
			int sandTravError = prty.parseTravel(GrainType.SAND,inputEntry);
            
			// Gravel particles: 
            inputEntry = (String)table.getValueAt(i, 7);
			int gravelDispError = prty.parseDisplacement(GrainType.GRAVEL,inputEntry);
            
            inputEntry = (String)table.getValueAt(i, 8);
			int gravelTravError = prty.parseTravel(GrainType.GRAVEL,inputEntry);
            
			// Cobble particles: 
            inputEntry = (String)table.getValueAt(i, 9);
			int cobbleDispError = prty.parseDisplacement(GrainType.COBBLE,inputEntry);
            
            inputEntry = (String)table.getValueAt(i, 10);
			int cobbleTravError = prty.parseTravel(GrainType.COBBLE,inputEntry);
            
			// Boulder particles: 
            inputEntry = (String)table.getValueAt(i, 11);
			int boulderDispError = prty.parseDisplacement(GrainType.BOULDER,inputEntry);
			
            inputEntry = (String)table.getValueAt(i, 12);
			int boulderTravError = prty.parseTravel(GrainType.BOULDER,inputEntry);
			
			// Fischer-Reach with Table of Diameters and their Percentages:
			// name of this particle table:
            inputEntry = (String)table.getValueAt(i, 13);

			// Only an exact match with the no-name label stores an empty table name; any other
			// text is stored as the table name as it stands.
			boolean foundNoName = inputEntry.compareTo(hms.Messages.getString("Global_SedimentFischersReach_TableNoName")) == 0;
			if (foundNoName)
				reach.getDiameterTable().setName("");
			else
                reach.getDiameterTable().setName(inputEntry);
				
            // Criterion for Bed Material Erosion Limit
            inputEntry = (String)table.getValueAt(i, 14);
			// Only the exact None label gives NONE; any other text, including an empty cell,
			// selects CHARACTERISTIC_LENGTH.
			foundNoName = inputEntry.compareTo(hms.Messages.getString("Global_SedimentFischersReach_None")) == 0;
			
			if (foundNoName)
			{
                reach.setCharacteristic(ErosionLimitMethod.NONE);
			}
            else
            {
                reach.setCharacteristic(ErosionLimitMethod.CHARACTERISTIC_LENGTH);
			}
			
            // Criterion for Bed Material Deposition Limit:
            inputEntry = (String)table.getValueAt(i, 15);
			// Same rule for deposition: the exact None label gives NONE, any other text
			// FALL_VELOCITY.
			foundNoName = inputEntry.compareTo(hms.Messages.getString("Global_SedimentFischersReach_None")) == 0;
			if (foundNoName)
			{
				// With no deposition method the temperature cells are not read at all, so the
				// reach keeps its earlier temperature method, average and gage name.
				reach.setDepositionMethod(DepositionLimitMethod.NONE);
			}
            else
            {
				reach.setDepositionMethod(DepositionLimitMethod.FALL_VELOCITY);
                
				// Method for Water Temperature:
                inputEntry = (String)table.getValueAt(i, 16);
				// Only the exact Average label selects average mode; any other text, the Time
				// Series label included, switches the reach to its time series.
				boolean isAverage = inputEntry.compareTo(hms.Messages.getString("Global_SedimentFischersReach_Average")) == 0;

				if (isAverage)
				{
					reach.setTimeSeries(false);
					// Average Temperature
					inputEntry = (String)table.getValueAt(i, 17);
					// The average is parsed only in average mode, and its error code joins the row
					// check below.
					averageError = reach.parseAverage(inputEntry);
				}
				else // is time-series
				{
					reach.setTimeSeries(true);
					// Temperature gage?
					inputEntry = (String)table.getValueAt(i, 18);
					// As for the diameter table, the no-name label is stored as an empty gage
					// name; the gage name itself carries no error code.
					foundNoName = inputEntry.compareTo(hms.Messages.getString("Global_SedimentFischersReach_TableNoName")) == 0;
					if (foundNoName)
						 reach.setTemperatureGageName("");
					else
                        reach.setTemperatureGageName(inputEntry);
				}
            }
			// Average Bed Width
            inputEntry = (String)table.getValueAt(i, 19);
			// Bed width, bed depth and active bed factor are parsed for every row, whatever the
			// deposition method.
			int bedWidthError = reach.parseBedWidth(inputEntry);
			
			// Average Bed Depth
            inputEntry = (String)table.getValueAt(i, 20);
			int bedDepthError = reach.parseBedDepth(inputEntry);
			
			// Active Bed Factor
            inputEntry = (String)table.getValueAt(i, 21);
			int activeBedFactorError = reach.parseActiveBedFactor(inputEntry);
             
			// Any nonzero parse code marks the whole commit as failed, while the loop goes on with
			// the next row; the table and gage names and the erosion and deposition choices carry
			// no error code, so they never make dataOk false.
			if (averageError != 0 || 
					bedWidthError != 0 || 
					bedDepthError != 0 || 
					activeBedFactorError != 0 || 
					clayDispError != 0 || 
					clayTravError != 0 || 
					siltDispError != 0 || 
					siltTravError != 0 || 
					sandDispError != 0 || 
					sandTravError != 0 || 
					gravelDispError != 0 || 
					gravelTravError != 0 || 
					cobbleDispError != 0 || 
					cobbleTravError != 0 || 
					boulderDispError != 0 || 
					boulderTravError != 0)
			{
				dataOk = false;
            }
        }
	    updating = false;

		// The panel is marked unmodified only when recordToConsole is true, and then even if
		// dataOk is false; the return value reports parse errors either way.
		if(recordToConsole)
			setModified(false);
        return dataOk;
    }
    
    //-----------------------------------------------------------------------
    @Override
    protected Object[][] buildRowData()
    //-----------------------------------------------------------------------
    {
        // get data
		List vector = getRows();
		// Returns null, not an empty array, when getRows yields null or no rows.
		if(vector == null || vector.size() < 1) return null;
		
        // convert data to object
		int vecSize = vector.size();
		if (vecSize < 1)
	    	return null;
		
		boolean bedErosionOn;
		
        // getSortOrder 1 sorts with BasinReachComparator over this basin, 0 with ReachComparator,
        // and any other value keeps the order getRows returned; Collections.sort reorders that
        // list in place.
        if(getSortOrder() == 1)
        {
            Collections.sort(vector, new BasinReachComparator(basin));
        }
        else if(getSortOrder() == 0)
        {
            Collections.sort(vector, new ReachComparator());
        }

        // 22 columns, matching buildColumnNames and the column setup in buildTable.
        final int NUM_COLUMNS = 22;
		Object [][] tableData = new Object[vecSize][NUM_COLUMNS];

		for (int i=0; i < vecSize; ++i)
		{
            // fill in label name 
			ReachElement sedRch = (ReachElement)vector.get(i);

            // Column 0 holds the element name, which commitTable and tableChanged later pass to
            // basin.findElement to reach the details again.
            tableData[i][0] = sedRch.getName();
			// The details supply every other cell of the row: particles, diameter table, criteria,
			// temperature settings and bed values.
			hms.model.basin.sediment2.ReachDetails details = sedRch.getDetails();
			
			// get the Fischer-Reach properties -------------------------------
			
			hms.model.basin.sediment2.ParticleProperties prty =
                details.getParticles();

			//  column 2-3 - Clay Particles
			if (prty.getDisplacement(GrainType.CLAY).isSet())
				 tableData[i][1] = prty.getDisplacement(GrainType.CLAY).toString();
			else
				 tableData[i][1] = new String();

			// Each particle cell holds the value's toString when isSet, otherwise an empty string,
			// so unset values show blank and commitTable later hands an empty string to the parse
			// method.
			if (prty.getTravel(GrainType.CLAY).isSet())
                 tableData[i][2] = prty.getTravel(GrainType.CLAY).toString();
			else
                 tableData[i][2] = new String();
					
			//  column 4-5 - Silt Particles
			if (prty.getDisplacement(GrainType.SILT).isSet())
				 tableData[i][3] = prty.getDisplacement(GrainType.SILT).toString();
			else
				 tableData[i][3] = new String();
			
			if (prty.getTravel(GrainType.SILT).isSet())
                 tableData[i][4] = prty.getTravel(GrainType.SILT).toString();
			else
                 tableData[i][4] = new String();
					
			//  column 6-7 - Sand Particles
			if (prty.getDisplacement(GrainType.SAND).isSet())
                 tableData[i][5] = prty.getDisplacement(GrainType.SAND).toString();
			else
                 tableData[i][5] = new String();
					
			if (prty.getTravel(GrainType.SAND).isSet())
                 tableData[i][6] = prty.getTravel(GrainType.SAND).toString();
			else
		         tableData[i][6] = new String();
					
            //  column 8-9 - Gravel Particles
			if (prty.getDisplacement(GrainType.GRAVEL).isSet())
                 tableData[i][7] = prty.getDisplacement(GrainType.GRAVEL).toString();
			else
                 tableData[i][7] = new String();
					
			if (prty.getTravel(GrainType.GRAVEL).isSet())
				 tableData[i][8] = prty.getTravel(GrainType.GRAVEL).toString();
			else
				 tableData[i][8] = new String();
					
            //  column 10-11 - Cobble Particles
			if (prty.getDisplacement(GrainType.COBBLE).isSet())
                 tableData[i][9] = prty.getDisplacement(GrainType.COBBLE).toString();
			else
                 tableData[i][9] = new String();

			// Cobble and boulder values (columns 9 to 12) are loaded whatever the settings; when
			// saving is permitted, updateRowEditability blanks them unless the basin's temperature
			// method type is AGU_20.
			if (prty.getTravel(GrainType.COBBLE).isSet())
                 tableData[i][10] = prty.getTravel(GrainType.COBBLE).toString();
			else
                 tableData[i][10] = new String();
		
			//  column 12-13 - Boulder Particles
			if (prty.getDisplacement(GrainType.BOULDER).isSet())
                 tableData[i][11] = prty.getDisplacement(GrainType.BOULDER).toString();
			else
                 tableData[i][11] = new String();

			if (prty.getTravel(GrainType.BOULDER).isSet())
                 tableData[i][12] = prty.getTravel(GrainType.BOULDER).toString();
			else
				 tableData[i][12] = new String();
					
			//  column 14 - Fischer-Reach with Table of Diameters and their Percentages:
			//Name of diameter percent table to use
			if (details.getDiameterTable().getName() != null && details.getDiameterTable().getName().length() > 0)
                 tableData[i][13] = details.getDiameterTable().getName();
			else
                 tableData[i][13] = hms.Messages.getString("Global_SedimentFischersReach_TableNoName");
			
			// The stored name is looked up as a diameter percent table; when none is found the
			// cell falls back to the no-name label even though a name was stored. Example: a
			// stored name missing from the registry shows as the no-name label, and committing
			// that row then stores an empty table name.
			hms.model.data.PairedData zval = hms.model.data.ModelRegistry.findPointAlt(details.getDiameterTable().getName(), hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE);
			if (zval == null)
                 tableData[i][13] = hms.Messages.getString("Global_SedimentFischersReach_TableNoName");
			 	
			//  column 15 - Criterion for Bed Material Erosion Limit
			bedErosionOn = details.getCharacteristic().getType().equals(ErosionLimitMethod.CHARACTERISTIC_LENGTH);
			// The length/depth label is shown only for CHARACTERISTIC_LENGTH; every other
			// characteristic type shows None.
			if (bedErosionOn)
                 tableData[i][14] = hms.Messages.getString("Global_SedimentFischersReach_LengthDepth");
			else
                 tableData[i][14] = hms.Messages.getString("Global_SedimentFischersReach_None");
		
	        // set column 16 - Criterion for Bed Material Deposition Limit: 
			boolean depMethFall = details.getDepositionMethod().getType().equals(DepositionLimitMethod.FALL_VELOCITY);
			// depMethFall decides both the deposition cell and whether any of the three
			// temperature cells are filled.
			if (depMethFall)
				 tableData[i][15] = hms.Messages.getString("Global_SedimentFischersReach_EffectiveDepth");	
			else
				 tableData[i][15] = hms.Messages.getString("Global_SedimentFischersReach_None");
				
			//  column 17 - Method for Water Temperature
			if (depMethFall)
			{
				// In time series mode the average cell is blank and the gage cell shows the stored
				// gage name, or the no-name label when that name is null or empty.
				if (details.isTimeSeries())
				{
					 tableData[i][16] = hms.Messages.getString("Global_SedimentFischersReach_TimeSeries");
					 tableData[i][17] = new String();
					
					if (details.getTemperatureGageName() != null && details.getTemperatureGageName().length() > 0)
                         tableData[i][18] = details.getTemperatureGageName();
					else
                         tableData[i][18] = hms.Messages.getString("Global_SedimentFischersReach_TableNoName");
					
					// As with the diameter table, a gage name not found among the temperature
					// gages is shown as the no-name label.
					hms.model.data.DataGage gage = hms.model.data.ModelRegistry.findSeries(details.getTemperatureGageName(), hms.model.data.GageType.TEMPERATURE_GAGE);
					
					//No longer a usable gage
					if (gage == null)
                         tableData[i][18] = hms.Messages.getString("Global_SedimentFischersReach_TableNoName");
					
				}
				else
				{
					 // In average mode the gage cell is blank and the average cell shows the
					 // stored average, or blank when it is unset.
					 tableData[i][16] = hms.Messages.getString("Global_SedimentFischersReach_Average");
					 tableData[i][18] = new String();
					
					if (details.getAverageTemperature().isSet())
                         tableData[i][17] = details.getAverageTemperature().toString();
					else
                         tableData[i][17] = new String();
				}
			}
			else
			{
                 // Column 15 is set to None again and the method, average and gage cells are
                 // blank; tableChanged blanks the same three cells when the user picks None.
                 tableData[i][15] = hms.Messages.getString("Global_SedimentFischersReach_None");
                 tableData[i][16] = new String();
                 tableData[i][17] = new String();
                 tableData[i][18] = new String();
			}

			//  column 20 - Average Bed Width
			if (details.getBedWidth().isSet())
                 tableData[i][19] = details.getBedWidth().toString();
			else
                 tableData[i][19] = new String();

			//  column 21 - Average Bed Depth
			if (details.getBedDepth().isSet())
                 tableData[i][20] = details.getBedDepth().toString();
			else
                 tableData[i][20] = new String();

			//  column 22 - Active Bed Factor
			if (details.getActiveBedFactor().isSet())
				tableData[i][21] = details.getActiveBedFactor().toString();
			else
				tableData[i][21] = new String();
        }
        
		// Rows come out in the order chosen above, one per reach returned by getRows.
		return tableData;
    }
    
    //----------------------------------------------------------------------------------------
    @Override
    protected void onIndexChanged(int newIndex)
    //----------------------------------------------------------------------------------------
    {
        // The work is queued with invokeLater on the event dispatch thread rather than run inside
        // the current event; IndexChangeTask receives the panel and the new index.
        SwingUtilities.invokeLater(new IndexChangeTask(this, newIndex));
    }
    
    //-------------------------------------------------------------------------
    @Override
    protected void onLabelChanged(String newLabel)
    //-------------------------------------------------------------------------
    {
        // Label changes are ignored while buildTable or commitTable holds updating true; otherwise
        // a SedimentRowRefresher for the new label is queued with invokeLater.
        if(updating) return;
        
        SwingUtilities.invokeLater(new SedimentRowRefresher(this, newLabel));
    }
    
    /**
     * Fills the 22 header texts: unit-independent labels first, then the displacement, average
     * temperature, bed width and bed depth labels in their _En or _SI variant, and finally the
     * gage and active bed factor labels.
     */
    private Object[] buildColumnNames(int unitSystem)
    {
        final int NUM_COLUMNS = 22;
        // A String[] typed as Object[], the form handed to the SedimentTableModel constructor in
        // buildTable.
        Object [] cols = new String[NUM_COLUMNS];
        
		cols[0] = hms.Messages.getString("Global_SedimentFischersReach_Reach");
        
        // Even indices 2 to 12 are the travel headers, which have no unit variant; the odd indices
        // 1 to 11 hold displacement headers set in the unit branch below.
        cols[2] = hms.Messages.getString("Global_SedimentFischersReach_ClayTrav");
        cols[4] = hms.Messages.getString("Global_SedimentFischersReach_SiltTrav");
        cols[6] = hms.Messages.getString("Global_SedimentFischersReach_SandTrav");
        cols[8] = hms.Messages.getString("Global_SedimentFischersReach_GravelTrav");
        cols[10] = hms.Messages.getString("Global_SedimentFischersReach_CobbleTrav");
        cols[12] = hms.Messages.getString("Global_SedimentFischersReach_BoulderTrav");
        
		cols[13] = hms.Messages.getString("Global_SedimentFischersReach_Table");
		cols[14] = hms.Messages.getString("Global_SedimentFischersReach_ErosionLimit");
		cols[15] = hms.Messages.getString("Global_SedimentFischersReach_DepositionLimit");
		cols[16] = hms.Messages.getString("Global_SedimentFischersReach_TemperatureMethod");
		// "_En" labels for unit system 1 of the basin, "_SI" labels otherwise
        if (basin.getUnitSystem() == 1)
        {
			cols[1] = hms.Messages.getString("Global_SedimentFischersReach_ClayDisp_En");
			cols[3] = hms.Messages.getString("Global_SedimentFischersReach_SiltDisp_En");
			cols[5] = hms.Messages.getString("Global_SedimentFischersReach_SandDisp_En");
			cols[7] = hms.Messages.getString("Global_SedimentFischersReach_GravelDisp_En");
			cols[9] = hms.Messages.getString("Global_SedimentFischersReach_CobbleDisp_En");
			cols[11] = hms.Messages.getString("Global_SedimentFischersReach_BoulderDisp_En");
			cols[17] = hms.Messages.getString("Global_SedimentFischersReach_AverageTemperature_En");
			cols[19] = hms.Messages.getString("Global_SedimentFischersReach_BedWidth_En");
			cols[20] = hms.Messages.getString("Global_SedimentFischersReach_BedDepth_En");
		}
        else
        {
			cols[1] = hms.Messages.getString("Global_SedimentFischersReach_ClayDisp_SI");
			cols[3] = hms.Messages.getString("Global_SedimentFischersReach_SiltDisp_SI");
			cols[5] = hms.Messages.getString("Global_SedimentFischersReach_SandDisp_SI");
			cols[7] = hms.Messages.getString("Global_SedimentFischersReach_GravelDisp_SI");
			cols[9] = hms.Messages.getString("Global_SedimentFischersReach_CobbleDisp_SI");
			cols[11] = hms.Messages.getString("Global_SedimentFischersReach_BoulderDisp_SI");
			cols[17] = hms.Messages.getString("Global_SedimentFischersReach_AverageTemperature_SI");
			cols[19] = hms.Messages.getString("Global_SedimentFischersReach_BedWidth_SI");
			cols[20] = hms.Messages.getString("Global_SedimentFischersReach_BedDepth_SI");
		}
		// The gage and active bed factor headers have a single variant each.
		cols[18] = hms.Messages.getString("Global_SedimentFischersReach_TemperatureGage");
        cols[21] = hms.Messages.getString("Global_SedimentFischersReach_ActiveBedFactor");

        return cols;
    }
	
	//------------------------------------------------------------------------
	protected void refreshDiameterCombo()	
	//------------------------------------------------------------------------
	{
        // Rebuilds the column 13 choices from the registry in the same order as buildTable,
        // inserting the no-name label at index 0 after the loop so it still comes first.
        Vector cbxVector = new Vector();
		List<hms.model.data.PairedData> vector = hms.model.data.ModelRegistry.listPoints(hms.model.data.PairedDataType.DIAMETER_PERCENT_TABLE);
		Collections.sort(vector, new hms.model.data.PairedDataComparator());
		
        for (int i=0; i< vector.size(); ++i)
        {
            cbxVector.add(vector.get(i).getFullName());
        }
		
        cbxVector.add(0, hms.Messages.getString("Global_SedimentFischersReach_TableNoName"));
        DefaultComboBoxModel model = new DefaultComboBoxModel(cbxVector);
		// The new model goes onto the existing combo editor instead of a new column editor; the
		// casts throw ClassCastException unless column 13 still carries the CellEditor wrapping a
		// ComboCellEditor set up in buildTable.
		ComboCellEditor comboEditor = (ComboCellEditor)((CellEditor)table.getColumnModel().getColumn(13).getCellEditor()).getEditor();
        comboEditor.setModel(model);
	}
	
	//------------------------------------------------------------------------------------------------------
	protected void replaceDiameterName(String oldName, String newName)
	//------------------------------------------------------------------------------------------------------
	{
		// Renames a diameter table in the displayed cells only: every row of column 13 matching
		// oldName gets newName, and this method writes nothing but the table model.
		SedimentTableModel tableModel = (SedimentTableModel)table.getModel();
        int rowCount = tableModel.getRowCount();
		for(int i=0; i < rowCount; ++i)
		{
			String experimentName = (String)tableModel.getValueAt(i, 13);
			
			// Matching goes through the two-argument equals of DataComparators' string comparator
			// rather than String.equals.
			if (hms.model.data.DataComparators.getStringComparator().equals(experimentName, oldName))
                tableModel.setValueAt(newName, i, 13);
		}
	}
	
	//------------------------------------------------------------------------------------------------------
	protected void replaceTemperatureName(String oldName, String newName)
	//------------------------------------------------------------------------------------------------------
	{
		// Same renaming as replaceDiameterName, applied to the gage names in column 18.
		SedimentTableModel tableModel = (SedimentTableModel)table.getModel();
        int rowCount = tableModel.getRowCount();
		for(int i=0; i < rowCount; ++i)
		{
			String experimentName = (String)tableModel.getValueAt(i, 18);
			
			if (hms.model.data.DataComparators.getStringComparator().equals(experimentName, oldName))
                tableModel.setValueAt(newName, i, 18);
		}
	}


	//------------------------------------------------------------------------
	protected void refreshTemperatureCombo()	
	//------------------------------------------------------------------------
	{
        // Column 18 counterpart of refreshDiameterCombo: temperature gages ordered by
        // TemperatureGageComparator, shown by getName4, with the no-name label inserted first.
        Vector cbxVector = new Vector();
		List<hms.model.data.DataGage> vector = hms.model.data.ModelRegistry.listSeries(hms.model.data.GageType.TEMPERATURE_GAGE);
		Collections.sort(vector, new hms.model.data.TemperatureGageComparator());
        
        for (int i=0; i< vector.size(); ++i)
        {
            cbxVector.add(vector.get(i).getName4());
        }
		
        cbxVector.add(0, hms.Messages.getString("Global_SedimentFischersReach_TableNoName"));
        
        DefaultComboBoxModel model = new DefaultComboBoxModel(cbxVector);
		// The same cast chain as in refreshDiameterCombo, here requiring column 18 to keep its
		// CellEditor wrapping a ComboCellEditor.
		ComboCellEditor comboEditor = (ComboCellEditor)((CellEditor)table.getColumnModel().getColumn(18).getCellEditor()).getEditor();
        comboEditor.setModel(model);
	}
	
	//----------------------------------------------------------------------------
	@Override
	protected void updateRowEditability()
	//-----------------------------------------------------------------------
	{
		// enable or disable the temperature and particle cells of each row
		// according to the selected methods
        SedimentTableModel tableModel = (SedimentTableModel)table.getModel();		
        int rowCount = tableModel.getRowCount(); 
		
        // The basin-wide temperature method is read once; its type decides, for every row, whether
        // the cobble and boulder cells are usable.
        hms.model.basin.sediment2.ProjectTemperatureMethod temp =
            basin.getSediment().getTemperatureMethod();

		for (int i = 0; i<rowCount; ++i)
		{
			// The per-cell choices apply only when saving is permitted; otherwise the gated cells
			// are simply locked and their values left alone.
			if (basin.savePermitted())
			{
				boolean fall_method = false;
				boolean none_method = false;
				
				// An exact match with the None label locks all three temperature cells but leaves
				// their values as they are.
				none_method= ((String)tableModel.getValueAt(i,15)).compareTo(hms.Messages.getString("Global_SedimentFischersReach_None")) == 0;
				if (none_method)
				{
					tableModel.setCellEditable(false, i, 16);
					tableModel.setCellEditable(false, i, 17);
					tableModel.setCellEditable(false, i, 18);
				}
				else
				{
                    // With a deposition method chosen the method cell opens, and exactly one of
                    // the average (17) and gage (18) cells is editable: the gage for the Time
                    // Series label, the average for any other text, an empty cell included.
                    tableModel.setCellEditable(true, i, 16);
					fall_method= ((String)tableModel.getValueAt(i,16)).compareTo(hms.Messages.getString("Global_SedimentFischersReach_TimeSeries")) == 0;
					if (fall_method) // time series so use a list of gages
					{
						tableModel.setCellEditable(true, i, 18);
						tableModel.setCellEditable(false, i, 17); // no average temperature
					}
					else // use the average temperature
					{
						tableModel.setCellEditable(false, i, 18);
						tableModel.setCellEditable(true, i, 17); // use the average temperature
					}
				}
				
                // Under AGU_20 the four cobble and boulder cells open; under any other type they
                // are locked and blanked, so a later commitTable parses empty strings for them.
                if (temp.getType().equals(ModelVersion.AGU_20))
                {
                    tableModel.setCellEditable(true, i, 9);
                    tableModel.setCellEditable(true, i, 10);
                    tableModel.setCellEditable(true, i, 11);
                    tableModel.setCellEditable(true, i, 12);
				}
				else
				{
                    tableModel.setCellEditable(false, i, 9);
                    tableModel.setValueAt("", i, 9);
                    tableModel.setCellEditable(false, i, 10);
                    tableModel.setValueAt("", i, 10);
                    tableModel.setCellEditable(false, i, 11);
                    tableModel.setValueAt("", i, 11);
                    tableModel.setCellEditable(false, i, 12);
                    tableModel.setValueAt("", i, 12);
				}				
			}
			else
			{
				// Read-only basins lock the cobble, boulder and temperature cells without touching
				// their values.
				tableModel.setCellEditable(false, i, 9);
				tableModel.setCellEditable(false, i, 10);
				tableModel.setCellEditable(false, i, 11);
				tableModel.setCellEditable(false, i, 12);
				tableModel.setCellEditable(false, i, 16);
				tableModel.setCellEditable(false, i, 17);
				tableModel.setCellEditable(false, i, 18);
			}
		}
        
		// Repaints once after all rows are processed so the new editability shows.
		repaint();
	}

	//-------------------------------------------------------------------------------------------
	@Override
	public void tableChanged(TableModelEvent event)
	//-------------------------------------------------------------------------------------------
	{
        // Only UPDATE events are handled; inserts and deletes return at once, and a whole-row
        // update reports TableModelEvent.ALL_COLUMNS, which matches neither branch below.
        if(event.getType() != TableModelEvent.UPDATE)
        {
            return;
        }
        
		// set editable and its value depending on the updated column
		// Handle Method:
		if(event.getColumn() == 15) // deposition method changed
		{
            // Only event.getFirstRow() is handled, so an update spanning several rows adjusts just
            // its first row.
            SedimentTableModel tableModel = (SedimentTableModel)table.getModel();
            int depositionMethodIndex = event.getFirstRow();
            String depositionMethod =
                (String)tableModel.getValueAt(depositionMethodIndex, 15);
            
			// Choosing None blanks and locks the method, average and gage cells of that row,
			// matching what buildRowData shows for a reach without a deposition method.
			boolean none_method = depositionMethod.compareTo(hms.Messages.getString("Global_SedimentFischersReach_None")) == 0;
			if (none_method)
			{
                tableModel.setValueAt("", depositionMethodIndex, 16);
                tableModel.setCellEditable(false, depositionMethodIndex, 16);
                tableModel.setValueAt("", depositionMethodIndex, 17);
                tableModel.setCellEditable(false, depositionMethodIndex, 17);
                tableModel.setValueAt("", depositionMethodIndex, 18);
                tableModel.setCellEditable(false, depositionMethodIndex, 18);
			}
			else
			{	
				// Choosing a deposition method resets the row to average mode with the reach's
				// stored values, not the earlier cell contents. Example: if None had blanked
				// column 17 but the reach still has a set average, picking the effective depth
				// label brings that average back into column 17.
				String labelName = (String)tableModel.getValueAt(depositionMethodIndex, 0);

                ReachElement element = (ReachElement)basin.findElement(labelName);
				
                hms.model.basin.sediment2.ReachDetails reach = element.getDetails();
				
				// The method cell is set to Average and opened; the gage cell is then blanked and
				// locked because average mode is assumed.
				tableModel.setValueAt(hms.Messages.getString("Global_SedimentFischersReach_Average"), depositionMethodIndex, 16);
				tableModel.setCellEditable(true, depositionMethodIndex, 16);
				
				if (reach.getAverageTemperature().isSet())
                    tableModel.setValueAt(reach.getAverageTemperature().toString(), depositionMethodIndex, 17);
				else
                    tableModel.setValueAt("", depositionMethodIndex, 17);

                tableModel.setCellEditable(true, depositionMethodIndex, 17);
                tableModel.setValueAt("", depositionMethodIndex, 18);
                tableModel.setCellEditable(false, depositionMethodIndex, 18);
			}
			
			repaint();
		}
		else if(event.getColumn() == 16) // temperature method changed
		{
            // Handles a temperature method change for the first updated row; a null or empty
            // method cell, as left after None, changes nothing but the repaint.
            SedimentTableModel tableModel = (SedimentTableModel)table.getModel();
            int temperatureMethodIndex = event.getFirstRow();
            String temperatureMethodAverage =
                (String)tableModel.getValueAt(temperatureMethodIndex, 16);
            
			if (temperatureMethodAverage != null && temperatureMethodAverage.length() > 0)
			{
				// Average restores the reach's stored average into column 17 (blank if unset),
				// opens it, and blanks and locks the gage cell.
				if (temperatureMethodAverage.compareTo(hms.Messages.getString("Global_SedimentFischersReach_Average")) == 0)
				{
					String labelName = (String)tableModel.getValueAt(temperatureMethodIndex, 0);
	                
	                ReachElement element = (ReachElement)basin.findElement(labelName);
					
					hms.model.basin.sediment2.ReachDetails rch = element.getDetails();
					
					if (rch.getAverageTemperature().isSet())
						tableModel.setValueAt(rch.getAverageTemperature().toString(), temperatureMethodIndex, 17);
					else
	                    tableModel.setValueAt("", temperatureMethodIndex, 17);
					
	                tableModel.setCellEditable(true, temperatureMethodIndex, 17);
	                tableModel.setValueAt("", temperatureMethodIndex, 18);
	                tableModel.setCellEditable(false, temperatureMethodIndex, 18);
				}
				else
				{
					// Any other non-empty text is treated as time series: the stored gage name, or
					// the no-name label when it is empty, goes into column 18, which opens, while
					// the average cell is blanked and locked.
					String labelName = (String)tableModel.getValueAt(temperatureMethodIndex, 0);
	                
	                ReachElement element = (ReachElement)basin.findElement(labelName);
					
					hms.model.basin.sediment2.ReachDetails rch = element.getDetails();
					
					if (rch.getTemperatureGageName() != null && rch.getTemperatureGageName().length() > 0)
					{
						tableModel.setValueAt(rch.getTemperatureGageName().toString(), temperatureMethodIndex, 18);
					}
					else
					{
						tableModel.setValueAt(hms.Messages.getString("Global_SedimentFischersReach_TableNoName"), temperatureMethodIndex, 18);
					}
					
	                tableModel.setCellEditable(true, temperatureMethodIndex, 18);
	                tableModel.setValueAt("", temperatureMethodIndex, 17);
	                tableModel.setCellEditable(false, temperatureMethodIndex, 17);
				}
			}
			// The repaint runs for every column 16 update, including those whose method cell was
			// empty.
			repaint();
		}
	}
}
