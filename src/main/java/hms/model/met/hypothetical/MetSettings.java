package hms.model.met.hypothetical;

import hms.ParamRange;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinSelection;
import hms.model.data.GridRecord;
import hms.model.data.GridType;
import hms.model.met.MetModel;
import hms.model.met.frequency.DepthSourceType;
import hms.model.met.frequency.HypotheticalStorm;

/**
 * The precipitation settings of a met model's hypothetical storm as its editor panels edit them:
 * the depth method, the depth (uniform depth) or the precipitation-frequency grid and its
 * computation point, and for a variable depth the spatial pattern and its grid. The method, depth,
 * grid and point are the storm's own; the basin model is the one the computation point is picked
 * in.
 */
public class MetSettings {

	/** The kind of grid a storm's spatial pattern is read from. */
	public static final GridType PATTERN_GRID_TYPE = GridType.PRECIPITATION;

	private final HypotheticalStorm storm;
	private final BasinModel basinModel;
	private SpatialPattern spatialPattern = SpatialPattern.UNKNOWN;
	private GridRecord patternGrid;

	public MetSettings(HypotheticalStorm storm, BasinModel basinModel) {
		this.storm = storm;
		this.basinModel = basinModel;
	}

	public HypotheticalStorm getStorm() {
		return storm;
	}

	/** The met model the storm belongs to; a locked one keeps its method. */
	public MetModel getOwner() {
		return storm.getMetModel();
	}

	public BasinModel getBasinModel() {
		return basinModel;
	}

	public DepthSourceType getPrecipMethod() {
		return storm.getPrecipMethod();
	}

	public void setPrecipMethod(DepthSourceType method) {
		storm.setPrecipMethod(method);
	}

	/** Uniform when the storm has one depth for the whole basin, variable otherwise. */
	public DepthType getDepthType() {
		return storm.isUniformDepth() ? DepthType.UNIFORM_DEPTH : DepthType.VARIABLE_DEPTH;
	}

	public ParamRange getDepth() {
		return storm.getDepthValue();
	}

	/** Sets the storm's depth from the text typed (in the met model's units). */
	public void setDepth(String depth) {
		storm.setDepthString(depth);
	}

	/** The storm's precipitation-frequency grid; null when it has none. */
	public GridRecord getFrequencyGrid() {
		return storm.getPrecipFreqGrid() instanceof GridRecord grid ? grid : null;
	}

	public void setFrequencyGrid(GridRecord grid) {
		storm.setPrecipFreqGrid(grid);
	}

	/** The element whose area the frequency grid's depth is taken over. */
	public BasinSelection getComputationPoint() {
		return new BasinSelection(storm.getBasinName(), storm.getElementName());
	}

	public void setComputationPoint(BasinSelection point) {
		BasinSelection selection = point == null ? BasinSelection.empty() : point;
		storm.setBasinName(selection.getBasinName());
		storm.setElementName(selection.getElementName());
	}

	public SpatialPattern getSpatialPattern() {
		return spatialPattern;
	}

	public void setSpatialPattern(SpatialPattern pattern) {
		spatialPattern = pattern == null ? SpatialPattern.UNKNOWN : pattern;
	}

	/** The grid the spatial pattern is read from; null when none. */
	public GridRecord getPatternGrid() {
		return patternGrid;
	}

	public void setPatternGrid(GridRecord grid) {
		patternGrid = grid;
	}
}
