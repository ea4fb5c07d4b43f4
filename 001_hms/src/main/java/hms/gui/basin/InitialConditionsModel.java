/*
 * Keeps an editable text copy of one SnowBasin's snow settings: the initialization mode, seven
 * initial-condition grid names and the scalar energy-balance parameters. The editor changes only
 * this copy. Every setter stores its value and fires a property change, each isXChanged method
 * compares the copy with the basin, and applyToModel writes the copy back. Four listener objects
 * built in the constructor keep the copy in step with basin renames, basin parameter and grid
 * changes, and grid records removed or renamed in the record store. Grid names are held as "" for
 * no grid and shown as "--None--".
 */
package hms.gui.basin;

import hms.Messages;
import hms.gui.editor.SettingsEditor;
import hms.gui.sediment.SummaryProvider;
import hms.model.AbstractParameterListener;
import hms.model.basin.identifiers.Identifier;
import hms.model.basin.identifiers.NameIdentifier;
import hms.model.basin.snow.AlbedoDecayMethod;
import hms.model.basin.snow.AlbedoMethod;
import hms.model.basin.snow.SnowBasin;
import hms.model.basin.snow.SnowGridListener;
import hms.model.basin.snow.SnowParameter;
import hms.model.basin.snow.SnowParameterListener;
import hms.model.data.DataSourceEditor;
import hms.model.data.ModelRegistry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

public class InitialConditionsModel implements SummaryProvider, SettingsEditor {
	/**
	 * The basin read at construction and written only by applyToModel.
	 */
	private final SnowBasin params;
	private String name;

	/**
	 * Holds one of the two localized labels below when set by the constructor or the boolean
	 * setter; the mode is found by comparing it with DEFAULT_INITIALIZATION.
	 */
	private String initialization;

	/**
	 * Grid name fields are package-private so GridDataListener can read them; an empty string
	 * means no grid is selected.
	 */
	String sweGrid;

	String surfaceTempGrid;
	String packTempGrid;
	String liquidGrid;
	String albedoGrid;
	String packEnergyGrid;
	String snowDepthGrid;


	/**
	 * Scalar parameters are held as the text of the basin's ParamRange values, so the change
	 * checks compare strings, not numbers.
	 */
	private String rainThresholdTemp;
	private String snowThresholdTemp;
	private String albedoMethod;
	private String newSnowAlbedo;
	private String minSnowAlbedo;
	private String albedoRefreshDepth;

	private String albedoDecayCoeffMethod;
	private String albedoDecayCoeffPatternName;
	private String albedoDecayCoeffConstant;

	private String snowThermalCond;
	private String capillaryRetentionFraction;
	private String snowHydraulicCond;
	private String soilDepth;




	private final PropertyChangeSupport changeSupport;
	/**
	 * Kept for the model's lifetime so refresh can forward to each of them.
	 */
	private final AbstractParameterListener paramListener;
	private final SnowParameterListener basinListener;
	private final SnowGridListener gridBinding;
	private final DataSourceEditor dataListener;

	/**
	 * Localized labels loaded once per class; the initialization field is compared with these by
	 * string equality.
	 */
	private static final String DEFAULT_INITIALIZATION = Messages.get("Global_GriddedEB_InitialValues_Defaults");
	private static final String GRIDS_INITIALIZATION = Messages.get("Global_GriddedEB_InitialValues_Grids");


	public InitialConditionsModel(SnowBasin params) {
		// The basin reference is kept, so every change check reads the basin's current values.
		this.params = params;
		this.changeSupport = new PropertyChangeSupport(this);

		this.name = params.getBasinName();

		this.initialization = params.isUseDefaultInitialValues() ? DEFAULT_INITIALIZATION : GRIDS_INITIALIZATION;

		// A null grid name in the basin becomes an empty string, the internal form for no grid.
		this.sweGrid = Objects.toString(params.getSnowWaterEquivalentGridName(),"");
		this.surfaceTempGrid = Objects.toString(params.getSurfaceTemperatureGridName(), "");
		this.packTempGrid = Objects.toString(params.getSnowPackTemperatureGridName(), "");
		this.liquidGrid = Objects.toString(params.getLiquidWaterGridName(), "");
		this.albedoGrid = Objects.toString(params.getSurfaceAlbedoGridName(), "");
		this.packEnergyGrid = Objects.toString(params.getSnowPackEnergyGridName(), "");
		this.snowDepthGrid = Objects.toString(params.getSnowPackDepthGridName(), "");



		// Fill in the different tables:
		this.rainThresholdTemp = params.getRainThresholdTemp().toString();
		this.snowThresholdTemp = params.getSnowThresholdTemp().toString();

		// An undefined albedo method is shown as the Kondo and Yamazaki key, while
		// isAlbedoMethodChanged still compares with the basin's own key, so it can report a change
		// before any edit.
		if (params.getAlbedoMethod().equals(AlbedoMethod.UNDEFINED))
			this.albedoMethod = AlbedoMethod.KONDO_AND_YAMAZAKI.getKey();
		else
			this.albedoMethod = params.getAlbedoMethod().getKey();

		this.newSnowAlbedo = params.getNewSnowAlbedo().toString();
		this.minSnowAlbedo = params.getMinSnowAlbedo().toString();
		this.albedoRefreshDepth = params.getAlbedoRefreshDepth().toString();

		this.albedoDecayCoeffMethod = params.getAlbedoDecayMethod().getKey();
		// A null pattern key is held as an empty string, the same form
		// isAlbedoDecayCoeffPatternNameChanged compares against.
		this.albedoDecayCoeffPatternName = Objects.toString(params.getDecayPattern().getKey(),"");
		this.albedoDecayCoeffConstant = params.getAlbedoDecayConstant().toString();

		this.snowThermalCond = params.getSnowThermalCond().toString();
		this.capillaryRetentionFraction = params.getCapillaryRetentionFraction().toString();
		this.snowHydraulicCond = params.getSnowHydraulicCond().toString();
		this.soilDepth = params.getSoilDepth().toString();

		// The listeners are built last, once every field holds its initial copy.
		this.paramListener = createParamListener();

		this.basinListener = createBasinListener();

		this. gridBinding = createGridBinding();

		this.dataListener = createDataListener();
	}

	private AbstractParameterListener createParamListener(){
		return new NameSyncModel(this, params.getAbortFlag());
	}

	private SnowParameterListener createBasinListener(){
		// The decay pattern is read once here and handed to the parameter listener.
		var ap = params.getDecayPattern();
		return new BasinParameterBinding(this, ap);
	}

	private SnowGridListener createGridBinding(){
		return new GridNameBinding(this, params);
	}

	private DataSourceEditor createDataListener(){
		// Bound to the registry's record store, so grid removals and renames there reach
		// GridDataListener.
		return new GridDataListener(this, ModelRegistry.getRecordStore());
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setParameter(String key, String v) {
		// Keys are matched against each parameter's key without regard to case. Only these ten
		// scalar parameters can be set this way; any other key, including a grid or a method,
		// throws IllegalArgumentException.
		if(SnowParameter.RAIN_THRESHOLD_TEMP.getKey(false).equalsIgnoreCase(key)){
			setRainThresholdTemp(v);
		}else if(SnowParameter.SNOW_THRESHOLD_TEMP.getKey(false).equalsIgnoreCase(key)){
			setSnowThresholdTemp(v);
		}else if(SnowParameter.NEW_SNOW_ALBEDO.getKey(false).equalsIgnoreCase(key)){
			setNewSnowAlbedo(v);
		}else if(SnowParameter.MIN_SNOW_ALBEDO.getKey(false).equalsIgnoreCase(key)){
			setMinSnowAlbedo(v);
		}else if(SnowParameter.ALBEDO_REFRESH_DEPTH.getKey(false).equalsIgnoreCase(key)){
			setAlbedoRefreshDepth(v);
		}else if(SnowParameter.ALBEDO_DECAY_COEF.getKey(false).equalsIgnoreCase(key)){
			setAlbedoDecayCoeffConstant(v);
		}else if(SnowParameter.SNOW_HYDRAULIC_CONDUCTIVITY.getKey(false).equalsIgnoreCase(key)){
			setSnowHydraulicCond(v);
		}else if(SnowParameter.CAPILLARY_RETENTION.getKey(false).equalsIgnoreCase(key)){
			setCapillaryRetentionFraction(v);
		}else if(SnowParameter.EFFECTIVE_GROUND_DEPTH.getKey(false).equalsIgnoreCase(key)){
			setSoilDepth(v);
		}else if(SnowParameter.SNOW_THERMAL_CONDUCTIVITY.getKey(false).equalsIgnoreCase(key)){
			setSnowThermalCond(v);
		}else  throw new IllegalArgumentException("Invalid parameter = " + key);
	}

	@Override
	public Identifier getModel() {
		// A new identifier is built from the current name on each call, so it follows renames made
		// through setName.
		return NameIdentifier.of(name);
	}

	public void setName(String name) {
		String oldName = this.name;
		this.name = name;
		// PropertyChangeSupport sends no event when the old and new names are equal and non-null.
		changeSupport.firePropertyChange("name", oldName, name);
	}




	// initialization

	private boolean isDefaultInitialization() {
		// Compares text, so the mode is default only when the field equals the default label
		// exactly.
		return initialization.equals(DEFAULT_INITIALIZATION);
	}

	public String getInitialization() {
		return initialization;
	}

	public void setInitialization(boolean defaultInitialization) {
		setInitialization(defaultInitialization ? DEFAULT_INITIALIZATION : GRIDS_INITIALIZATION);
	}

	/**
	 * Choosing defaults clears all seven grid names first, each firing its own event, before the
	 * initialization event; choosing grids leaves the stored names as they were.
	 */
	public void setInitialization(String initialization) {
		String oldInitialization = this.initialization;
		this.initialization = initialization;
		if (isDefaultInitialization()) {
			setSweGrid("");
			setSurfaceTempGrid("");
			setPackTempGrid("");
			setLiquidGrid("");
			setAlbedoGrid("");
			setPackEnergyGrid("");
			setSnowDepthGrid("");
		}
		changeSupport.firePropertyChange("initialization", oldInitialization, initialization);
	}

	public boolean isInitializationChanged() {
		// Only the mode is compared; the grid names have their own checks.
		return isDefaultInitialization() != params.isUseDefaultInitialValues();
	}

	public String getSweGrid() {
		// In default mode every grid getter returns an empty string whatever is stored, and in
		// grid mode a blank name is shown as "--None--". Example: sweGrid "" in grid mode gives
		// "--None--".
		if (isDefaultInitialization())
			return "";
		return (sweGrid.isBlank() ? "--None--" : sweGrid);
	}

	public void setSweGrid(String grid) {
		final String old = this.sweGrid;
		// Null and the "--None--" display text are stored as an empty string, but the event
		// carries the argument as given. Example: setSweGrid("--None--") stores "" and fires with
		// new value "--None--".
		this.sweGrid = ((grid != null) && !grid.equals("--None--") ? grid : "");
		changeSupport.firePropertyChange("initialSweGrid", old, grid);
	}

	public boolean isSweGridChanged() {
		// A null basin name is read as an empty string before it is compared with the stored name.
		var s = Objects.toString(params.getSnowWaterEquivalentGridName(), "");
		return !sweGrid.equals(s);
	}

	public String getSurfaceTempGrid() {
		if (isDefaultInitialization())
			return "";

		return (surfaceTempGrid.isBlank() ? "--None--" : surfaceTempGrid);
	}

	/**
	 * Same rule as setSweGrid: null or "--None--" is stored as an empty name.
	 */
	public void setSnowDepthGrid(String grid) {
		final String old = this.snowDepthGrid;
		this.snowDepthGrid = ((grid != null) && !grid.equals("--None--") ? grid : "");
		changeSupport.firePropertyChange("initialSnowDepthGrid", old, grid);
	}

	public boolean isSurfaceTempGridChanged() {
		var s = Objects.toString(params.getSurfaceTemperatureGridName(), "");
		return !surfaceTempGrid.equals(s);
	}

	public void setSurfaceTempGrid(String grid) {
		String old = surfaceTempGrid;
		this.surfaceTempGrid = ((grid != null) && !grid.equals("--None--") ? grid : "");
		changeSupport.firePropertyChange("initialSurfaceTempGrid", old, grid);
	}


	public String getPackTempGrid() {
		if (isDefaultInitialization())
			return "";
		return (packTempGrid.isBlank() ? "--None--" : packTempGrid);
	}


	public void setPackTempGrid(String grid) {
		String old = packTempGrid;
		this.packTempGrid = ((grid != null) && !grid.equals("--None--") ? grid : "");
		changeSupport.firePropertyChange("initialPackTempGrid", old, grid);
	}

	public boolean isPackTempGridChanged() {
		var s = Objects.toString(params.getSnowPackTemperatureGridName(), "");
		return !packTempGrid.equals(s);
	}


	public String getLiquidGrid() {
		if (isDefaultInitialization())
			return "";
		return (liquidGrid.isBlank() ? "--None--" : liquidGrid);
	}

	public void setLiquidGrid(String grid) {
		final String old = this.liquidGrid;
		this.liquidGrid = ((grid != null) && !grid.equals("--None--") ? grid : "");
		changeSupport.firePropertyChange("initialLiquidGrid", old, grid);
	}

	public boolean isLiquidGridChanged() {
		var s = Objects.toString(params.getLiquidWaterGridName(), "");
		return !liquidGrid.equals(s);
	}

	public String getAlbedoGrid() {
		if (isDefaultInitialization())
			return "";
		return (albedoGrid.isBlank() ? "--None--" : albedoGrid);
	}

	public void setAlbedoGrid(String grid) {
		final String old = this.albedoGrid;
		this.albedoGrid = ((grid != null) && !grid.equals("--None--") ? grid : "");
		changeSupport.firePropertyChange("initialAlbedoGrid", old, grid);
	}


	public boolean isAlbedoGridChanged() {
		var s = Objects.toString(params.getSurfaceAlbedoGridName(), "");
		return !albedoGrid.equals(s);
	}

	public String getPackEnergyGrid() {
		if (isDefaultInitialization())
			return "";
		return (packEnergyGrid.isBlank() ? "--None--" : packEnergyGrid);
	}

	public void setPackEnergyGrid(String grid) {
		String old = this.packEnergyGrid;
		this.packEnergyGrid = ((grid != null) && !grid.equals("--None--") ? grid : "");
		changeSupport.firePropertyChange("initialPackEnergyGrid", old, grid);
	}

	public boolean isPackEnergyGridChanged() {
		var s = Objects.toString(params.getSnowPackEnergyGridName(), "");
		return !packEnergyGrid.equals(s);
	}

	public String getSnowDepthGrid() {
		if (isDefaultInitialization())
			return "";
		return (snowDepthGrid.isBlank() ? "--None--" : snowDepthGrid);
	}


	public boolean isSnowDepthGridChanged() {
		var s = Objects.toString(params.getSnowPackDepthGridName(), "");
		return !snowDepthGrid.equals(s);
	}

	// Table Values

	public String getRainThresholdTemp() {
		return rainThresholdTemp;
	}

	public void setRainThresholdTemp(String rainThresholdTemp) {
		// Scalar setters store the text as given, with no parsing; text the basin cannot take only
		// shows up when applyToModel passes it on.
		String oldRain = this.rainThresholdTemp;
		this.rainThresholdTemp = rainThresholdTemp;
		changeSupport.firePropertyChange("rainThresholdTemperature",oldRain,rainThresholdTemp);
	}

	public boolean isRainThresholdTempChanged() {
		// Compared with the basin's current value as text, so text that differs from the basin's
		// toString output only in formatting still counts as changed.
		return !rainThresholdTemp.equals(params.getRainThresholdTemp().toString());
	}

	public String getSnowThresholdTemp() {
		return snowThresholdTemp;
	}

	public void setSnowThresholdTemp(String snowThresholdTemp) {
		String old = this.snowThresholdTemp;
		this.snowThresholdTemp = snowThresholdTemp;
		changeSupport.firePropertyChange("snowThresholdTemperature",old,snowThresholdTemp);
	}

	public boolean isSnowThresholdTempChanged() {
		return !this.snowThresholdTemp.equals(params.getSnowThresholdTemp().toString());
	}


	public String getAlbedoMethod() {
		return albedoMethod;
	}

	public void setAlbedoMethod(String albedoMethod) {
		String old = this.albedoMethod;
		this.albedoMethod = albedoMethod;
		changeSupport.firePropertyChange("albedoMethod",old,albedoMethod);
	}

	public boolean isAlbedoMethodChanged() {
		// Compared with the basin's own method key, not the key the constructor substitutes for an
		// undefined method.
		return !this.albedoMethod.equals(params.getAlbedoMethod().getKey());
	}


	public String getNewSnowAlbedo() {
		return newSnowAlbedo;
	}

	public void setNewSnowAlbedo(String newAlbedo) {
		String old = this.newSnowAlbedo;
		this.newSnowAlbedo = newAlbedo;
		changeSupport.firePropertyChange("newSnowAlbedo",old,newAlbedo);
	}

	public boolean isNewSnowAlbedoChanged() {
		return !this.newSnowAlbedo.equals(params.getNewSnowAlbedo().toString());
	}


	public String getAlbedoDecayCoeffMethod() {
		return albedoDecayCoeffMethod;
	}

	public void setAlbedoDecayCoeffMethod(String albedoDecayCoeffMethod) {
		String old = this.albedoDecayCoeffMethod;
		this.albedoDecayCoeffMethod = albedoDecayCoeffMethod;
		final AlbedoDecayMethod am = AlbedoDecayMethod.fromKey(albedoDecayCoeffMethod);

		// Switching to a fixed value clears the pattern name, and switching to an annual pattern
		// clears the constant, each firing its own event before the method event.
		if (am.equals(AlbedoDecayMethod.FIXED_VALUE))
			setAlbedoDecayCoeffPatternName("");
		if (am.equals(AlbedoDecayMethod.ANNUAL_PATTERN))
			setAlbedoDecayCoeffConstant("");

		changeSupport.firePropertyChange("albedoDecayCoeffMethod",old,albedoDecayCoeffMethod);
	}

	public boolean isAlbedoDecayCoeffMethodChanged() {
		return !this.albedoDecayCoeffMethod.equals(params.getAlbedoDecayMethod().getKey());
	}


	private boolean isAnnualPatternSelected() {
		// The method key is parsed on each call; the pattern name only counts when the annual
		// pattern method is selected.
		final AlbedoDecayMethod decayMethod = AlbedoDecayMethod.fromKey(albedoDecayCoeffMethod);
		return AlbedoDecayMethod.ANNUAL_PATTERN.equals(decayMethod);
	}

	public String getAlbedoDecayCoeffPatternName() {
		// Returns "" unless an annual pattern is selected; otherwise a blank name shows as
		// "--None--".
		if (!isAnnualPatternSelected())
			return "";
		return (albedoDecayCoeffPatternName.isBlank() ? "--None--" : albedoDecayCoeffPatternName);
	}

	public void setAlbedoDecayCoeffPatternName(String albedoDecayCoeffPatternName) {
		String old = this.albedoDecayCoeffPatternName;
		// Like the grid setters, this stores null and "--None--" as an empty name while the event
		// carries the raw argument.
		this.albedoDecayCoeffPatternName = ((albedoDecayCoeffPatternName != null)
			&& !albedoDecayCoeffPatternName.equals("--None--") ? albedoDecayCoeffPatternName : "");
		changeSupport.firePropertyChange("albedoDecayCoeffPatternName", old, albedoDecayCoeffPatternName);
	}

	public boolean isAlbedoDecayCoeffPatternNameChanged() {
		// A null basin pattern key is compared as an empty string, the same form the constructor
		// stores.
		var pattern = Objects.toString(params.getDecayPattern().getKey(), "");
		return !this.albedoDecayCoeffPatternName.equals(pattern);
	}

	public String getAlbedoDecayCoeffConstant() {
		return albedoDecayCoeffConstant;
	}

	public void setAlbedoDecayCoeffConstant(String albedoDecayCoeffConstant) {
		String old = this.albedoDecayCoeffConstant;
		this.albedoDecayCoeffConstant = albedoDecayCoeffConstant;
		changeSupport.firePropertyChange("albedoDecayCoeffConstant",old,albedoDecayCoeffConstant);
	}


	public boolean isAlbedoDecayCoeffConstantChanged() {
		return !albedoDecayCoeffConstant.equals(params.getAlbedoDecayConstant().toString());
	}

	public String getMinSnowAlbedo() {
		return minSnowAlbedo;
	}

	public void setMinSnowAlbedo(String minSnowAlbedo) {
		String old = this.minSnowAlbedo;
		this.minSnowAlbedo = minSnowAlbedo;
		changeSupport.firePropertyChange("minSnowAlbedo",old,minSnowAlbedo);
	}

	public boolean isMinSnowAlbedoChanged() {
		return !minSnowAlbedo.equals(params.getMinSnowAlbedo().toString());
	}

	public String getAlbedoRefreshDepth() {
		return albedoRefreshDepth;
	}

	public void setAlbedoRefreshDepth(String albedoRefreshDepth) {
		String old = this.albedoRefreshDepth;
		this.albedoRefreshDepth = albedoRefreshDepth;
		changeSupport.firePropertyChange("albedoRefreshDepth",old,albedoRefreshDepth);
	}

	public boolean isAlbedoRefreshDepthChanged() {
		return !this.albedoRefreshDepth.equals(params.getAlbedoRefreshDepth().toString());
	}

	public String getSnowThermalCond() {
		return snowThermalCond;
	}

	public void setSnowThermalCond(String snowThermalCond) {
		String old = this.snowThermalCond;
		this.snowThermalCond = snowThermalCond;
		changeSupport.firePropertyChange("snowThermalCond",old,snowThermalCond);
	}

	public boolean isSnowThermalCondChanged() {
		return !this.snowThermalCond.equals(params.getSnowThermalCond().toString());
	}

	public String getCapillaryRetentionFraction() {
		return capillaryRetentionFraction;
	}

	public void setCapillaryRetentionFraction(String capRetFrac) {
		String old = this.capillaryRetentionFraction;
		this.capillaryRetentionFraction = capRetFrac;
		changeSupport.firePropertyChange("capillaryRetentionFraction",old,capRetFrac);
	}

	public boolean isCapillaryRetentionFractionChanged() {
		return !this.capillaryRetentionFraction.equals(params.getCapillaryRetentionFraction().toString());
	}

	public String getSnowHydraulicCond() {
		return snowHydraulicCond;
	}

	public void setSnowHydraulicCond(String snowHydraulicCond) {
		String old = this.snowHydraulicCond;
		this.snowHydraulicCond = snowHydraulicCond;
		changeSupport.firePropertyChange("snowHydraulicCond",old,snowHydraulicCond);
	}

	public boolean isSnowHydraulicCondChanged() {
		return !snowHydraulicCond.equals(params.getSnowHydraulicCond().toString());
	}

	public String getSoilDepth() {
		return this.soilDepth;
	}

	public void setSoilDepth(String soilDepth) {
		String old = this.soilDepth;
		// Unlike the other scalar setters, this stores null as an empty string, so
		// isSoilDepthChanged never calls equals on null.
		this.soilDepth = Objects.toString(soilDepth,"");
		changeSupport.firePropertyChange("soilDepth",old,soilDepth);
	}

	public boolean isSoilDepthChanged() {
		return !this.soilDepth.equals(params.getSoilDepth().toString());
	}

	@Override
	public void refresh() {
		// Forwards to all four listeners: name, parameters, grid names and record store.
		paramListener.refresh();
		basinListener.refresh();
		gridBinding.refresh();
		dataListener.refresh();
	}


	/**
	 * Writes the values in the GUI to the Model we received in the constructor.
	 */
	@Override
	public void applyToModel() {
		// The mode and the seven grid names are written unconditionally from the stored fields,
		// where "" means no grid, rather than from the display getters.
		params.setUseDefaultInitialValues(initialization.equals(DEFAULT_INITIALIZATION));
		params.setSnowWaterEquivalentGridName(sweGrid);
		params.setSurfaceTemperatureGridName(surfaceTempGrid);
		params.setSnowPackTemperatureGridName(packTempGrid);
		params.setLiquidWaterGridName(liquidGrid);
		params.setSurfaceAlbedoGridName(albedoGrid);
		params.setSnowPackEnergyGridName(packEnergyGrid);
		params.setSnowPackDepthGridName(snowDepthGrid);

		// Each update call returns an int. Any nonzero result clears that field here to "" and
		// fires its event, so a value the basin did not take shows as blank. Example: if
		// updateSoilDepth returns 1, soilDepth becomes "" and "soilDepth" fires with the rejected
		// text as its old value.
		if (params.updateRainThresholdTemp(rainThresholdTemp) != 0)
			setRainThresholdTemp("");
		if (params.updateSnowThresholdTemp(snowThresholdTemp) != 0)
			setSnowThresholdTemp("");
		// The albedo method and the decay pattern name are written without a result check.
		params.setAlbedoMethod(AlbedoMethod.fromKey(albedoMethod));
		if (params.updateNewSnowAlbedo(newSnowAlbedo) != 0)
			setNewSnowAlbedo("");
		if (params.updateMinSnowAlbedo(minSnowAlbedo) != 0)
			setMinSnowAlbedo("");
		if (params.updateAlbedoRefreshDepth(albedoRefreshDepth) != 0)
			setAlbedoRefreshDepth("");
		// The decay method is written before the pattern name and the constant, so the basin
		// receives them in that order.
		if (params.updateAlbedoDecayMethod(AlbedoDecayMethod.fromKey(albedoDecayCoeffMethod)) != 0)
			setAlbedoDecayCoeffMethod("");
		params.updateAlbedoDecayPatternName(albedoDecayCoeffPatternName);
		if (params.updateAlbedoDecayConstant(albedoDecayCoeffConstant) != 0)
			setAlbedoDecayCoeffConstant("");
		if (params.updateSnowThermalCond(snowThermalCond) != 0)
			setSnowThermalCond("");
		if (params.updateCapillaryRetentionFraction(capillaryRetentionFraction) != 0)
			setCapillaryRetentionFraction("");
		if (params.updateSnowHydraulicCond(snowHydraulicCond) != 0)
			setSnowHydraulicCond("");
		if (params.updateSoilDepth(soilDepth) != 0)
			setSoilDepth("");
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		// Listeners get every event the setters fire, including events fired from listener
		// callbacks and from applyToModel.
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

}
