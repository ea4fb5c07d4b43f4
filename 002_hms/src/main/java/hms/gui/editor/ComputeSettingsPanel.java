/*
 * Edits the compute settings of a two-dimensional model that belongs to a subbasin element, in a
 * two-column form of captions and fields. The constructor takes the settings from the element and
 * attaches a watcher and a listener. setupView then builds every label and field from the model,
 * and updateLayout trims the form so only the rows for the current time step method and warm-up
 * choice show. refresh reads the model and queues field updates on the Swing event thread, while
 * applyChanges writes the field text back into the model. dispose detaches both helpers and sets
 * the disposed flag, which makes the deferred refresh, sync and rename tasks return without
 * touching the fields.
 */
package hms.gui.editor;

import java.awt.Font;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import hms.Messages;
import hms.ModelEvent;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.SearchableComboBox;
import hms.gui.components.Layouts;
import hms.gui.components.PathTextField;
import hms.model.ModelContext;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;
import hms.model.basin.mesh.TimeStepMethod;
import hms.model.basin.mesh.TwoDModel;
import hms.model.data.InputStyle;

public class ComputeSettingsPanel
extends ElementEditorBase {

	/**
	 * Model object that every field is read from and written to; dispose sets it to null.
	 */
	protected TwoDModel computeSettings;

	protected JLabel nameLabel;
    
    protected LabeledField thetaLabel;   
    protected PathTextField thetaField;   
    
    protected LabeledField waterSurfaceToleranceLabel;
    protected PathTextField waterSurfaceToleranceField;
    
    protected LabeledField volumeToleranceLabel;
    protected PathTextField volumeToleranceField;
    
    protected LabeledField maxIterationsLabel;
    protected PathTextField maxIterationsField;
    
    protected LabeledField warmUpPeriodLabel;
    protected PathTextField warmUpPeriodField;
    
    protected LabeledField warmUpFractionLabel;
    protected PathTextField warmUpFractionField;
    
    protected LabeledField courantNumberLabel;
    protected PathTextField courantNumberField;
    
    protected LabeledField maxTimeStepLabel;
    protected PathTextField maxTimeStepField;
    
    protected LabeledField fixedTimeStepLabel;
    protected PathTextField fixedTimeStepField;
    
    protected LabeledField coreCountLabel;
    protected SearchableComboBox coreCountField;
    /**
     * Fallback core count from the model context, captured in the constructor and used by
     * syncCoreCount.
     */
    protected int defaultCoreCount;
    
    protected LabeledField warmUpUseLabel;
    protected SearchableComboBox warmUpChoice;
    
    protected LabeledField timeStepMethodLabel;
    protected SearchableComboBox timeStepMethodChoice;
    
    /**
     * Built on the element in the constructor; detached and cleared in dispose.
     */
    private ComputeSettingsWatcher settingsWatcher;
    /**
     * Attached to the settings; applyChanges replaces it after each write and dispose detaches it.
     */
    private ComputeSettingsListener listener;
    
    public ComputeSettingsPanel(Subbasin2 subbasin, Basin basin, ModelContext context) {
    	super(subbasin, basin);
    	
    	// The element's transform component must be a TwoDModel, or this cast throws
    	// ClassCastException. It is read before setupView because setupView dereferences it for
    	// every field.
    	computeSettings = (TwoDModel) element.getTransformComponent();
    	settingsWatcher = new ComputeSettingsWatcher(this, this, element);
    	listener = new ComputeSettingsListener(this, this, computeSettings);
    	// Set before setupView because syncCoreCount, which setupView calls, can fall back to this
    	// value.
    	defaultCoreCount = context.getDefaultCoreCount();
    	setupView();
    }
    
    @Override
public boolean handleModelEvent(ModelEvent meshEvent){
    	
    	// Only CHECK_MODIFIED is answered here; every other event returns false.
    	if(meshEvent.matches(ModelEvent.CHECK_MODIFIED)){
    		
    		// All twelve editable controls are checked, including those in rows updateLayout has
    		// hidden, because those controls stay built even when they are not shown.
    		if (thetaField.isModified() ||
    				waterSurfaceToleranceField.isModified() ||
    				volumeToleranceField.isModified() ||
    				maxIterationsField.isModified() ||
    				warmUpChoice.isModified()||
    				warmUpPeriodField.isModified()||
    				warmUpFractionField.isModified()||
    				timeStepMethodChoice.isModified()||
    				courantNumberField.isModified()||
    				maxTimeStepField.isModified()||
    				fixedTimeStepField.isModified()||
    				coreCountField.isModified()) {
    			
    			return true;
    		}else {
    			return false;
    		}
    	}
    	
		return false;
    }
    
	/**
	 *  Dispose of all resources used by this object
	 */
	@Override
	public void dispose() {
		
		// The base class is disposed first, then this panel's own watcher and listener are
		// detached and cleared.
		super.dispose();

		if (settingsWatcher != null) {
			settingsWatcher.detach();
			settingsWatcher = null;
    	}
    	
		if (listener != null) {
			listener.detach();
			listener = null;
        }
		computeSettings = null;
		
		// Set last; tasks already queued with invokeLater check this flag when they run and return
		// early.
		disposed = true;
	} 
    
          

	/**
	 *  Set up the view.
	 */
	@Override
	public void setupView() {
		super.setupView();
		
    	Font baseFont = getFont();
    	Font boldFont = new Font(baseFont.getName(), Font.BOLD, baseFont.getSize());

        // Set up the name label
    	JLabel nameTextLabel = new JLabel(Messages.getString("Element_Name_L"));
    	nameTextLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
    	nameTextLabel.setToolTipText(Messages.getString("Element_Name_TT"));
    	nameTextLabel.setFont(boldFont);
    	
    	String name = element.getName();
    	nameLabel = new JLabel(name);
    	nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
    	nameLabel.setFont(boldFont);
        
        // Set up the theta field
        String thetaLabelText = Messages.getString("TDW_Theta");
    	thetaLabel = new LabeledField(thetaLabelText, true);
    	thetaLabel.setToolTipText(Messages.getString("TDW_Theta_TT"));
    	
    	// A setting with no value shows as an empty field rather than as its toString text; every
    	// text field below follows the same pattern.
    	if(computeSettings.getImplicitWeightingFactor().hasValue()) {
    		thetaField = new PathTextField(computeSettings.getImplicitWeightingFactor().toString(), InputStyle.TEXT.value());	
    	}else {
    		thetaField = new PathTextField("", InputStyle.TEXT.value());
    		}
        
        // Set up the water surface tolerance field
        String waterSurfaceToleranceLabelText = Messages.getString("TDW_WaterSurfaceTolerance");
        // Unit system 2 appends SI units and 1 appends US units. Any other value leaves the
        // caption with no units.
        if (computeSettings.getUnitSystem() == 2) {
        	waterSurfaceToleranceLabelText = waterSurfaceToleranceLabelText.concat(" (" + computeSettings.getWaterSurfaceTolerance().getSiUnits() + ")");
        }
        if (computeSettings.getUnitSystem() == 1) {
        	waterSurfaceToleranceLabelText = waterSurfaceToleranceLabelText.concat(" (" + computeSettings.getWaterSurfaceTolerance().getUsUnits() + ")");
        }
        
        waterSurfaceToleranceLabel = new LabeledField(waterSurfaceToleranceLabelText, true);
        waterSurfaceToleranceLabel.setToolTipText(Messages.getString("TDW_WaterSurfaceTolerance_TT"));
        
        if(computeSettings.getWaterSurfaceTolerance().hasValue()) {
        	waterSurfaceToleranceField = new PathTextField(computeSettings.getWaterSurfaceTolerance().toString(), InputStyle.TEXT.value());
        }else {
        	waterSurfaceToleranceField = new PathTextField("", InputStyle.TEXT.value());	
        }
        
        // Set up the volume tolerance
        String volumeToleranceText = Messages.getString("TDW_VolumeTolerance");
        if (computeSettings.getUnitSystem() == 2) {
        	volumeToleranceText = volumeToleranceText.concat(" (" + computeSettings.getWaterSurfaceTolerance().getSiUnits() + ")");
        }
        if (computeSettings.getUnitSystem() == 1) {
        	volumeToleranceText = volumeToleranceText.concat(" (" + computeSettings.getWaterSurfaceTolerance().getUsUnits() + ")");
        }
        
        volumeToleranceLabel = new LabeledField(volumeToleranceText, true);
        volumeToleranceLabel.setToolTipText(Messages.getString("TDW_VolumeTolerance_TT"));
        
        if(computeSettings.getVolumeTolerance().hasValue()) {
        	volumeToleranceField = new PathTextField(computeSettings.getVolumeTolerance().toString(), InputStyle.TEXT.value());
        }else {
        	volumeToleranceField = new PathTextField("", InputStyle.TEXT.value());	
        }
        
        // Set up the iterations field
        String maxIterationsText = Messages.getString("TDW_MaxIterations");
        maxIterationsLabel = new LabeledField(maxIterationsText, true);
        maxIterationsLabel.setToolTipText(Messages.getString("TDW_MaxIterations_TT"));
        
        if(computeSettings.getMaximumIterations().hasValue()) {
        	maxIterationsField = new PathTextField(computeSettings.getMaximumIterations().toString(), InputStyle.TEXT.value());
        }else {
        	maxIterationsField = new PathTextField("", InputStyle.TEXT.value());	
        }
        
        
        // Set up the time step method choice
        String timeStepMethodLabelText = Messages.getString("TDW_TimeStepMethod");   
        timeStepMethodLabel = new LabeledField(timeStepMethodLabelText, true);
        timeStepMethodLabel.setToolTipText(Messages.getString("TDW_TimeStepMethod_TT"));
		
		timeStepMethodChoice = new SearchableComboBox(InputStyle.CHOICE.value());
		// The model is filled before the sync, so the item the sync selects is one of the two
		// listed captions.
		populateTimeStepMethods();
		// True because setupView runs on the calling thread, so the choice is set directly rather
		// than deferred.
		syncTimeStepMethod(true);
		
		// Set up the courant number
		String maxCourantNumberText = Messages.getString("TDW_MaxCourantNumber");
        courantNumberLabel = new LabeledField(maxCourantNumberText, true);
        courantNumberLabel.setToolTipText(Messages.getString("TDW_MaxCourantNumber_TT"));

        
        if(computeSettings.getCourantNumber().hasValue()) {
        	courantNumberField = new PathTextField(computeSettings.getCourantNumber().toString(), InputStyle.TEXT.value());
        }else {
        	
        	courantNumberField = new PathTextField("", InputStyle.TEXT.value());	
        }
		
		// Set up the max time step
		String maxTimeStepText = Messages.getString("TDW_MaxTimeStep").concat(" (" + computeSettings.getMaximumTimeStep().getUnits() + ")");
        maxTimeStepLabel = new LabeledField(maxTimeStepText, true);
        maxTimeStepLabel.setToolTipText(Messages.getString("TDW_MaxTimeStep_TT"));
        
        
        if(computeSettings.getMaximumTimeStep().hasValue()) {
        	maxTimeStepField = new PathTextField(computeSettings.getMaximumTimeStep().toString(), InputStyle.TEXT.value());
        }else {
        	maxTimeStepField = new PathTextField("", InputStyle.TEXT.value());	
        }
        
        // Set up the fixed time step
		String fixedTimeStepText = Messages.getString("TDW_FixedTimeStep").concat(" (" + computeSettings.getMaximumTimeStep().getUnits() + ")");
        fixedTimeStepLabel = new LabeledField(fixedTimeStepText, true);
        fixedTimeStepLabel.setToolTipText(Messages.getString("TDW_FixedTimeStep_TT"));
        
        // Both the fixed and the maximum time step fields start from the same maximum time step
        // value; applyChanges writes back only the one that matches the selected method.
        if(computeSettings.getMaximumTimeStep().hasValue()) {
        	fixedTimeStepField = new PathTextField(computeSettings.getMaximumTimeStep().toString(), InputStyle.TEXT.value());
        }else {
        	fixedTimeStepField = new PathTextField("", InputStyle.TEXT.value());	
        }
		
        
        // Set up the warm up use field
        String warmUpPeriodLabelText = Messages.getString("TDW_UseWarmUpPeriod");
        warmUpUseLabel = new LabeledField(warmUpPeriodLabelText, true);
        warmUpUseLabel.setToolTipText(Messages.getString("TDW_UseWarmUpPeriod_TT"));
        
        warmUpChoice = new SearchableComboBox(InputStyle.CHOICE.value());
		populateWarmUpChoices();
		// Sets both the selection and the original value from the model's warm-up flag.
		syncWarmUpPeriod(true);
        
        
        // Set up the warm up period field
        String warmUpPeriodText = Messages.getString("TDW_WarmUpPeriod").concat(" (" + computeSettings.getWarmUpPeriod().getUnits() + ")");
        warmUpPeriodLabel = new LabeledField(warmUpPeriodText, true);
        warmUpPeriodLabel.setToolTipText(Messages.getString("TDW_WarmUpPeriod_TT"));
        
        if (computeSettings.getWarmUpPeriod().hasValue()) {
        	warmUpPeriodField = new PathTextField(computeSettings.getWarmUpPeriod().toString(), InputStyle.TEXT.value());
        }else {
        	
        	warmUpPeriodField = new PathTextField("", InputStyle.TEXT.value());	
        }
        
        // Set up the warm up fraction field
        String warmUpFractionText = Messages.getString("TDW_WarmUpPeriodFraction");
        warmUpFractionLabel = new LabeledField(warmUpFractionText, true);
        warmUpFractionLabel.setToolTipText(Messages.getString("TDW_WarmUpPeriodFraction_TT"));
        
        if(computeSettings.getWarmUpPeriodFraction().hasValue()) {
        	warmUpFractionField = new PathTextField(computeSettings.getWarmUpPeriodFraction().toString(), InputStyle.TEXT.value());	
        }else {
        	warmUpFractionField = new PathTextField("", InputStyle.TEXT.value());	
        }
        

        
        // Set up the core count field
        String coreCountText = Messages.getString("TDW_NumberOfCores");
    	coreCountLabel = new LabeledField(coreCountText, true);
    	coreCountLabel.setToolTipText(Messages.getString("TDW_NumberOfCores_TT"));
    	
    	coreCountField = new SearchableComboBox(InputStyle.CHOICE.value());
    	populateCoreCounts();
    	// The list of counts must exist before the sync selects the model's count.
    	syncCoreCount(true);
        
    	// Set up the form
        Layouts layout =  new Layouts(13, 2);
		layout.setColumnWidth(0, 0.75);
		layout.setColumnWidth(1, 0.5);
		
		layout.setColumnStyle(0, Layouts.CAPTION_STYLE);
		layout.setColumnStyle(1, Layouts.FIELD_STYLE);
				
		layout.setRowStyle(0, Layouts.ROW_DEFAULT);
		layout.setRowStyle(1, Layouts.ROW_DEFAULT);
		layout.setRowStyle(2, Layouts.ROW_DEFAULT);
		layout.setRowStyle(3, Layouts.ROW_DEFAULT);
		layout.setRowStyle(4, Layouts.ROW_DEFAULT);
		layout.setRowStyle(5, Layouts.ROW_DEFAULT);
		layout.setRowStyle(6, Layouts.ROW_DEFAULT);
		layout.setRowStyle(7, Layouts.ROW_DEFAULT);
		layout.setRowStyle(8, Layouts.ROW_DEFAULT);
		layout.setRowStyle(9, Layouts.ROW_DEFAULT);
		layout.setRowStyle(10, Layouts.ROW_DEFAULT);
		layout.setRowStyle(11, Layouts.ROW_DEFAULT);
		layout.setRowStyle(12, Layouts.ROW_DEFAULT);

		// Extra insets on row 12, the last row index of the thirteen.
		layout.setRowInsets(12, 4, 4, 4);
		layout.setHorizontalGap(2);
		layout.setVerticalGap(4);
				
		
		layout.setCellStyle(0, 0, Layouts.CELL_DEFAULT);
		layout.setCellStyle(1, 0, Layouts.CELL_DEFAULT);
		layout.setCellStyle(2, 0, Layouts.CELL_DEFAULT);
		layout.setCellStyle(3, 0, Layouts.CELL_DEFAULT);
		layout.setCellStyle(4, 0, Layouts.CELL_DEFAULT);
		layout.setCellStyle(5, 0, Layouts.CELL_DEFAULT);
		layout.setCellStyle(6, 0, Layouts.CELL_DEFAULT);
		layout.setCellStyle(7, 0, Layouts.CELL_DEFAULT);
		layout.setCellStyle(8, 0, Layouts.CELL_DEFAULT);
		layout.setCellStyle(9, 0, Layouts.CELL_DEFAULT);
		layout.setCellStyle(10, 0, Layouts.CELL_DEFAULT);
		layout.setCellStyle(11, 0, Layouts.CELL_DEFAULT);
		layout.setCellStyle(12, 0, Layouts.CELL_DEFAULT);
		layout.setCellAnchor(0, 0, Layouts.CELL_DEFAULT);
		layout.setColumnWeight(0, 0.0);
		layout.setColumnWeight(1, 1.0);

		setLayout(layout);
		
        // Components go in as caption and field pairs. The first 14 components, from the header
        // through the time step method choice, form the fixed part that updateLayout keeps.
        add(headerCaption);
        add(headerValue);
        add(nameTextLabel);
        add(nameLabel);

    	add(thetaLabel);
    	add(thetaField);
    	
    	add(waterSurfaceToleranceLabel);
    	add(waterSurfaceToleranceField);
    	
    	add(volumeToleranceLabel);
    	add(volumeToleranceField);
    	
    	add(maxIterationsLabel);
    	add(maxIterationsField);
    	
    	add(timeStepMethodLabel);
    	add(timeStepMethodChoice);
    	
    	// Every optional row is added here as well, fixed time step included, giving 28
    	// components; updateLayout at the end removes all after the first 14 and adds back only
    	// the rows that apply.
    	add(courantNumberLabel);
    	add(courantNumberField);
    	
    	add(maxTimeStepLabel);
    	add(maxTimeStepField);
    	
    	add(fixedTimeStepLabel);
    	add(fixedTimeStepField);
    	
        add(warmUpUseLabel);
        add(warmUpChoice);
        
        add(warmUpPeriodLabel);
        add(warmUpPeriodField);
        
        add(warmUpFractionLabel);
        add(warmUpFractionField);
    	
        add(coreCountLabel);
        add(coreCountField);
        
        // Changing the method or the warm-up choice rebuilds the rows. setFieldsEnabled(false)
        // defers its work with invokeLater, so the enabled state is applied after the current
        // event, including the rebuild, has been handled.
        timeStepMethodChoice.addActionListener(event -> updateLayout());
        timeStepMethodChoice.addActionListener(event -> setFieldsEnabled(false));
        
        warmUpChoice.addActionListener(event -> updateLayout());
        warmUpChoice.addActionListener(event -> setFieldsEnabled(false));
        
        
        // Trims the form built above to the rows for the initial choices; the enabled state is
        // then applied at once.
        updateLayout();
		setFieldsEnabled(true);
	}
	
	
	/**
	 *  Rebuild the rows after the fixed header rows so that only the fields
	 *  for the selected time step method and warm-up choice are shown
	 */
	private void updateLayout() {

		// Index 14 is the first component after the fixed part. Each pass removes the component at
		// 14 and the next one shifts into its place, so count minus 14 components go; for example
		// the 28 left by setupView lose 14.
		int componentCount = getComponentCount();
		if (componentCount > 14) {
			for (int i = componentCount; i > 14; i--) {
				remove(14);
			}
		}
		
        // Compared with the adaptive caption ignoring case; any other item, or null, gives the
        // fixed time step row instead.
        String timeStepMethodString = (String)timeStepMethodChoice.getSelectedItem();
        
        if ((Messages.getString("TDW_TimeStepMethodAdaptive")).equalsIgnoreCase(timeStepMethodString)) {
		
        	add(courantNumberLabel);
			add(courantNumberField);
			
			add(maxTimeStepLabel);
			add(maxTimeStepField);
        	
		}else {
			
			add(fixedTimeStepLabel);
			add(fixedTimeStepField);
			
		}
        
        // The warm-up choice row is always shown, after whichever time step rows were added.
        add(warmUpUseLabel);
        add(warmUpChoice);
        
        String warmUpChoiceString = (String)warmUpChoice.getSelectedItem();
        
        // The period and fraction rows show only for the Yes caption; No or no selection leaves
        // them out.
        if((Messages.getString("TDW_WarmUpPeriod_Yes")).equalsIgnoreCase(warmUpChoiceString)) {
        	add(warmUpPeriodLabel);
        	add(warmUpPeriodField);
        	
        	add(warmUpFractionLabel);
        	add(warmUpFractionField);
        }
        
        // Cores is always the last row.
        add(coreCountLabel);
        add(coreCountField);
		
		// The layout is redone after the component list changed, then the panel is repainted.
		invalidate();
		validate();
		repaint();
	}
	
	

	/**
	 * e chooses only the timing: true applies the state now on the calling thread, false posts it
	 * to the event thread. In both cases all twelve controls are enabled only when the environment
	 * permits saving. That permission is read at call time, so a deferred task uses the value from
	 * when it was queued.
	 */
	public void setFieldsEnabled(boolean e) {
		boolean modifyEnv = environment.savePermitted();
		if(e) {
			if(modifyEnv) {
				thetaField.setEnabled(true);			
				waterSurfaceToleranceField.setEnabled(true);			
				volumeToleranceField.setEnabled(true);			
				maxIterationsField.setEnabled(true);			
				warmUpChoice.setEnabled(true);			
				warmUpPeriodField.setEnabled(true);			
				warmUpFractionField.setEnabled(true);			
				timeStepMethodChoice.setEnabled(true);			
				courantNumberField.setEnabled(true);			
				maxTimeStepField.setEnabled(true);	
				fixedTimeStepField.setEnabled(true);			
				coreCountField.setEnabled(true);			
			}else {
				thetaField.setEnabled(false);			
				waterSurfaceToleranceField.setEnabled(false);			
				volumeToleranceField.setEnabled(false);			
				maxIterationsField.setEnabled(false);			
				warmUpChoice.setEnabled(false);			
				warmUpPeriodField.setEnabled(false);			
				warmUpFractionField.setEnabled(false);			
				timeStepMethodChoice.setEnabled(false);			
				courantNumberField.setEnabled(false);			
				maxTimeStepField.setEnabled(false);	
				fixedTimeStepField.setEnabled(false);			
				coreCountField.setEnabled(false);	
			}			
		}else {
			SwingUtilities.invokeLater(() -> {
				if(modifyEnv) {
					thetaField.setEnabled(true);			
					waterSurfaceToleranceField.setEnabled(true);			
					volumeToleranceField.setEnabled(true);			
					maxIterationsField.setEnabled(true);			
					warmUpChoice.setEnabled(true);			
					warmUpPeriodField.setEnabled(true);			
					warmUpFractionField.setEnabled(true);			
					timeStepMethodChoice.setEnabled(true);			
					courantNumberField.setEnabled(true);			
					maxTimeStepField.setEnabled(true);	
					fixedTimeStepField.setEnabled(true);			
					coreCountField.setEnabled(true);			
				}else {
					thetaField.setEnabled(false);			
					waterSurfaceToleranceField.setEnabled(false);			
					volumeToleranceField.setEnabled(false);			
					maxIterationsField.setEnabled(false);			
					warmUpChoice.setEnabled(false);			
					warmUpPeriodField.setEnabled(false);			
					warmUpFractionField.setEnabled(false);			
					timeStepMethodChoice.setEnabled(false);			
					courantNumberField.setEnabled(false);			
					maxTimeStepField.setEnabled(false);	
					fixedTimeStepField.setEnabled(false);			
					coreCountField.setEnabled(false);	
				}
			});
			
		}
				
	}
	

    /**
     *  Populate the list of time step methods
     */
	protected void populateTimeStepMethods() {
		// Index 0 is the adaptive caption and index 1 the fixed one; updateLayout and the sync
		// compare against these same captions.
		Vector<String> choices = new Vector<String>();
		choices.add(0, Messages.getString("TDW_TimeStepMethodAdaptive"));
		choices.add(1, Messages.getString("TDW_TimeStepMethodFixed"));
		
		timeStepMethodChoice.setModel(new DefaultComboBoxModel<>(choices) );
	}
    
    /**
     *  Ensure that the displayed time step method reflects the time step
     *  method in use
     *  
     *  @param  s  A boolean indicating if we're on the AWT thread (true)
     *             or on the background thread (false)
     */
	protected void syncTimeStepMethod(boolean s) {
		// When s is true the combo box is updated directly. Any method other than ADAPTIVE, null
		// included, maps to the fixed caption.
		if (s) {
			
			// Sync up the displayed time step method if it's ok to do so
			TimeStepMethod timeStepMethod = computeSettings.getTimeStepMethod();
			String choice = (String)timeStepMethodChoice.getSelectedItem();
			if (TimeStepMethod.ADAPTIVE.equals(timeStepMethod)) {
				// The selection changes only when it differs from the target, ignoring case; the
				// original value is recorded in either case.
				if (!((Messages.getString("TDW_TimeStepMethodAdaptive")).equalsIgnoreCase(choice))) {
					timeStepMethodChoice.setSelectedItem(Messages.getString("TDW_TimeStepMethodAdaptive"));
				}
				timeStepMethodChoice.setOriginalValue(Messages.getString("TDW_TimeStepMethodAdaptive"));
			}else {
				if (!((Messages.getString("TDW_TimeStepMethodFixed")).equalsIgnoreCase(choice))) {
					timeStepMethodChoice.setSelectedItem(Messages.getString("TDW_TimeStepMethodFixed"));
				}
				timeStepMethodChoice.setOriginalValue(Messages.getString("TDW_TimeStepMethodFixed"));
			} 
		} else {
			
			// Sync up the displayed time step method if it's ok to do so
			TimeStepMethod timeStepMethod = computeSettings.getTimeStepMethod();
			// The model method and the current selection are read now, on the calling thread; the
			// comparison and the updates run later on the event thread against those values.
			String choice = (String)timeStepMethodChoice.getSelectedItem();
			SwingUtilities.invokeLater(() -> {
				if (disposed){
					return;
				}
				if (TimeStepMethod.ADAPTIVE.equals(timeStepMethod)) {
					if (!((Messages.getString("TDW_TimeStepMethodAdaptive")).equalsIgnoreCase(choice))) {
						
						timeStepMethodChoice.setSelectedItem(Messages.getString("TDW_TimeStepMethodAdaptive"));
					}
					timeStepMethodChoice.setOriginalValue(Messages.getString("TDW_TimeStepMethodAdaptive"));
				}else {
					if (!((Messages.getString("TDW_TimeStepMethodFixed")).equalsIgnoreCase(choice))) {
						
						timeStepMethodChoice.setSelectedItem(Messages.getString("TDW_TimeStepMethodFixed"));
					}
					timeStepMethodChoice.setOriginalValue(Messages.getString("TDW_TimeStepMethodFixed"));
				}
			});
			
		}
	}
    
    
    /**
     *  Populate the list of warm-up choices
     */
	protected void populateWarmUpChoices() {
		Vector<String> choices = new Vector<String>();
		choices.add(0, Messages.getString("TDW_WarmUpPeriod_No"));
		choices.add(1, Messages.getString("TDW_WarmUpPeriod_Yes"));
		
		warmUpChoice.setModel(new DefaultComboBoxModel<>(choices) );
	}
    
    /**
     *  Ensure that the displayed warm-up choice reflects whether a warm-up
     *  period is in use
     *  
     *  @param  s  A boolean indicating if we're on the AWT thread (true)
     *             or on the background thread (false)
     */
	protected void syncWarmUpPeriod(boolean s) {
		// Both the selection and the original value are set every time, with no comparison against
		// the current selection.
		if (s) {			
			// Sync up the displayed warm-up choice if it's ok to do so
			boolean useWarmUp = computeSettings.isUseWarmUpPeriod();
			
			if (useWarmUp) {
				warmUpChoice.setSelectedItem(Messages.getString("TDW_WarmUpPeriod_Yes"));
				warmUpChoice.setOriginalValue(Messages.getString("TDW_WarmUpPeriod_Yes"));
			}else {
				warmUpChoice.setSelectedItem(Messages.getString("TDW_WarmUpPeriod_No"));
				warmUpChoice.setOriginalValue(Messages.getString("TDW_WarmUpPeriod_No"));
			}
			
		} else {
			
			// Sync up the displayed warm-up choice if it's ok to do so
			SwingUtilities.invokeLater(() -> {
				if (disposed){
					return;
				}
				if (computeSettings.isUseWarmUpPeriod()) {
					warmUpChoice.setSelectedItem(Messages.getString("TDW_WarmUpPeriod_Yes"));
					warmUpChoice.setOriginalValue(Messages.getString("TDW_WarmUpPeriod_Yes"));
				}else {
					warmUpChoice.setSelectedItem(Messages.getString("TDW_WarmUpPeriod_No"));
					warmUpChoice.setOriginalValue(Messages.getString("TDW_WarmUpPeriod_No"));
				}
			});
			
		}
	}
	
	
    /**
     *  Populate the list of allowed levels of parallelism
     */
	
	protected void populateCoreCounts() {
		Vector<String> choices = new Vector<String>();
		// One entry for each count from 1 up to the processors the JVM reports; for example, 8
		// processors give "1" through "8". The JVM never reports fewer than one processor, so the
		// list always holds at least "1".
		int jvmCoreCount = Runtime.getRuntime().availableProcessors();
		int tempCoreCount = 1;
		while (tempCoreCount <= jvmCoreCount) {
			choices.add(String.valueOf(tempCoreCount));
			tempCoreCount++;
		}
		coreCountField.setModel(new DefaultComboBoxModel<>(choices));
	}
	
    /**
     *  Ensure that the displayed number of cores reflects the actual number
     *  of cores in use
     *  
     *  @param  s  A boolean indicating if we're on the AWT thread (true)
     *             or on the background thread (false)
     */
	
	protected void syncCoreCount(boolean s) {
		if (s) {
			
			// Sync up the displayed number of cores if it's ok to do so
			String choice = String.valueOf(computeSettings.getNumberOfCores());
			// The model's core count, as text, becomes both the selection and the original value;
			// an empty string would fall back to the context default.
			if (choice != null && choice.length() != 0) {
				coreCountField.setSelectedItem(choice);
				coreCountField.setOriginalValue(choice);
			} else {
				coreCountField.setSelectedItem(String.valueOf(defaultCoreCount));
				coreCountField.setOriginalValue(String.valueOf(defaultCoreCount));
			}
		} else {
			
			// Sync up the displayed number of cores if it's ok to do so
			String choice = String.valueOf(computeSettings.getNumberOfCores());
			SwingUtilities.invokeLater(() -> {
				if (disposed) {
					return;
				}
				if (choice != null && choice.length() != 0) {
					coreCountField.setSelectedItem(choice);
					coreCountField.setOriginalValue(choice);
				} else {
					coreCountField.setSelectedItem(String.valueOf(defaultCoreCount));
					coreCountField.setOriginalValue(String.valueOf(defaultCoreCount));
				}
			});
		}
	}
	
	
    @Override
    public boolean applyChanges(){
    	
    	// Never changed below, so applyChanges returns true.
    	boolean success = true;
    	
    	// The listener is removed before the writes and a new one is attached after them, so no
    	// listener from this panel is attached while the model is written.
    	if (listener != null) {
			listener.detach();
			listener = null;
        }
    	
    	computeSettings.setImplicitWeightingFactor(thetaField.getText());
    	computeSettings.setWaterSurfaceTolerance(waterSurfaceToleranceField.getText());
    	computeSettings.setVolumeTolerance(volumeToleranceField.getText());
    	computeSettings.setMaximumIterations(maxIterationsField.getText());
    	// If the selection matches the adaptive display name, the maximum field is written as the
    	// maximum time step; otherwise the method becomes FIXED and the fixed field's text is
    	// written instead. For example, with the fixed caption selected, any edit in the maximum
    	// field is ignored.
    	String timeStepMethod = (String)timeStepMethodChoice.getSelectedItem();
    	
    	if(TimeStepMethod.ADAPTIVE.getDisplayName().equalsIgnoreCase(timeStepMethod)) {
    		computeSettings.setTimeStepMethod(TimeStepMethod.ADAPTIVE);
        	computeSettings.setMaximumTimeStep(maxTimeStepField.getText());
    	}else {
			computeSettings.setTimeStepMethod(TimeStepMethod.FIXED);
        	computeSettings.setMaximumTimeStep(fixedTimeStepField.getText());
    	}
    	
    	// Written whichever method is selected.
    	computeSettings.setCourantNumber(courantNumberField.getText());
    	
    	String warmUpChoice = this.warmUpChoice.getSelectedItem().toString();
    	
    	if((Messages.getString("TDW_WarmUpPeriod_Yes")).equalsIgnoreCase(warmUpChoice)) {
    		computeSettings.setUseWarmUpPeriod(true);
    	}else {
    		computeSettings.setUseWarmUpPeriod(false);
    	}
    	
    	// Period and fraction are written whether or not warm-up is on.
    	computeSettings.setWarmUpPeriod(warmUpPeriodField.getText());
    	computeSettings.setWarmUpPeriodFraction(warmUpFractionField.getText());
    	
    	// The selected core count string is passed to the model as it is.
    	computeSettings.setNumberOfCores((String)coreCountField.getSelectedItem());
    	
    	// A new listener on the same settings, replacing the one detached above.
    	listener = new ComputeSettingsListener(this, this, computeSettings);
    	    	
    	return success;
    }
    
    
    @Override
    public void elementRenamed(String name) {
		// The label update is deferred to the event thread and skipped once the panel is disposed.
		SwingUtilities.invokeLater(() -> {
			if (disposed){
				return;
			}
			nameLabel.setText(name);
		});
    }
    
    /**
     * Each step reads the model on the calling thread and queues its update with invokeLater.
     * Queued tasks run on the event thread in the order they were queued, so the fields update in
     * this order.
     */
    @Override
    public void refresh() {
		refreshTheta();
		refreshWaterSurfaceTolerance();
		refreshVolumeTolerance();
		refreshMaxIterations();
		syncTimeStepMethod(false);
		refreshCourantNumber();
		refreshMaxTimeStep();
		syncWarmUpPeriod(false);
		refreshWarmUpPeriod();
		refreshWarmUpFraction();
		syncCoreCount(false);
	}
    
    private void refreshTheta() {
		
		// Empty when the model holds no value. The final copy lets the deferred task capture the
		// text.
		String theta = "";
		if(computeSettings.getImplicitWeightingFactor().hasValue()) {
			theta = computeSettings.getImplicitWeightingFactor().toString();
		}
		
		final String text = theta;
		SwingUtilities.invokeLater(() -> {
			if (disposed){
				return;
			}
			thetaField.resetText(text);
		});
	}
    
    private void refreshWaterSurfaceTolerance() {
		
		String tolerance = "";
		if(computeSettings.getWaterSurfaceTolerance().hasValue()) {
			tolerance = computeSettings.getWaterSurfaceTolerance().toString();
		}
		
		final String text = tolerance;
		SwingUtilities.invokeLater(() -> {
			if (disposed){
				return;
			}
			waterSurfaceToleranceField.resetText(text);
		});
	}
    
    private void refreshVolumeTolerance() {
		
		String tolerance = "";
		if(computeSettings.getVolumeTolerance().hasValue()) {
			tolerance = computeSettings.getVolumeTolerance().toString();
		}
		
		final String text = tolerance;
		SwingUtilities.invokeLater(() -> {
			if (disposed){
				return;
			}
			volumeToleranceField.resetText(text);
		});
	}
    
    private void refreshMaxIterations() {
		
		String iterations = "";
		if(computeSettings.getMaximumIterations().hasValue()) {
			iterations = computeSettings.getMaximumIterations().toString();
		}
		
		final String text = iterations;
		SwingUtilities.invokeLater(() -> {
			if (disposed){
				return;
			}
			maxIterationsField.resetText(text);
		});
	}
    
    private void refreshCourantNumber() {
		
		String courant = "";
		if(computeSettings.getCourantNumber().hasValue()) {
			courant = computeSettings.getCourantNumber().toString();
		}
		
		final String text = courant;
		SwingUtilities.invokeLater(() -> {
			if (disposed){
				return;
			}
			courantNumberField.resetText(text);
		});
	}
    
    private void refreshMaxTimeStep() {
		
		String maxTimeStep = "";
		if(computeSettings.getMaximumTimeStep().hasValue()) {
			maxTimeStep = computeSettings.getMaximumTimeStep().toString();
		}
		
		final String text = maxTimeStep;
		SwingUtilities.invokeLater(() -> {
			if (disposed){
				return;
			}
			// Both time step fields are reset from the single maximum time step value, matching
			// how setupView filled them.
			maxTimeStepField.resetText(text);
			fixedTimeStepField.resetText(text);
		});
	}
    
    private void refreshWarmUpPeriod() {
		
		String warmUp = "";
		if(computeSettings.getWarmUpPeriod().hasValue()) {
			warmUp = computeSettings.getWarmUpPeriod().toString();
		}
		
		final String text = warmUp;
		SwingUtilities.invokeLater(() -> {
			if (disposed){
				return;
			}
			warmUpPeriodField.resetText(text);
		});
	}
    
    /**
     * A missing fraction resets the field to empty text.
     */
    private void refreshWarmUpFraction() {
		
		String warmUpFraction = "";
		if(computeSettings.getWarmUpPeriodFraction().hasValue()) {
			warmUpFraction = computeSettings.getWarmUpPeriodFraction().toString();
		}
		
		final String text = warmUpFraction;
		SwingUtilities.invokeLater(() -> {
			if (disposed){
				return;
			}
			warmUpFractionField.resetText(text);
		});
	}
    
    
}
