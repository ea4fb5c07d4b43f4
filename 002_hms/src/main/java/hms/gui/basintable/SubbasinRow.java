/*
 * Holds one subbasin's eleven characteristics as doubles for editing in a table: flowpath lengths
 * and slopes, basin slope and relief, two ratios and drainage density. The constructor reads each
 * value from a getter of the subbasin record and converts it into a unit looked up by label from
 * the record's target units. Getters format to five decimals, setters parse strings and fire
 * change events, and each isXModified check reconverts the record's value and compares.
 * buildSubbasin builds a new record from the edited values and keeps it as the new baseline.
 */
package hms.gui.basintable;

import app.reach.BasinRelief;
import app.reach.BasinSlope;
import app.reach.CentroidalFlowpathLength;
import app.reach.CentroidalFlowpathSlope;
import app.reach.DrainageDensity;
import app.reach.ElevationStats;
import app.reach.ElongationRatio;
import app.reach.ReliefRatio;
import app.reach.SlopeStats;
import app.reach.SubbasinRecord;
import app.reach.TenEightyFiveFlowpathLength;
import app.reach.TenEightyFiveFlowpathSlope;
import hms.Messages;
import hms.gui.diameter.DiscretizationItem;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.logging.Logger;

import javax.measure.Unit;
import javax.measure.quantity.Dimensionless;
import javax.measure.quantity.Length;

import systems.uom.common.USCustomary;

public class SubbasinRow implements DiscretizationItem {
	/**
	 * Final, and assigned once in the static block below.
	 */
	private static final Logger LOG;
	private final PropertyChangeSupport changeSupport;
	/**
	 * Baseline record: every isXModified check reads from it, and buildSubbasin replaces it.
	 */
	SubbasinRecord subbasin;
	private String name;
	private double longestFlowpathLength;
	private double longestFlowpathSlope;
	private double centroidalFlowpathLength;
	private double centroidalFlowpathSlope;
	private double tenEightyFiveFlowpathLength;
	private double tenEightyFiveFlowpathSlope;
	private double basinSlope;
	private double basinRelief;
	private double elongationRatio;
	private double reliefRatio;
	private double drainageDensity;
	private final Unit longestFlowpathLengthUnit;
	private final Unit longestFlowpathSlopeUnit;
	private final Unit centroidalFlowpathLengthUnit;
	private final Unit centroidalFlowpathSlopeUnit;
	private final Unit tenEightyFiveFlowpathLengthUnit;
	private final Unit tenEightyFiveFlowpathSlopeUnit;
	private final Unit basinSlopeUnit;
	private final Unit basinReliefUnit;
	private final Unit reliefRatioUnit;
	private final Unit elongationRatioUnit;
	private final Unit drainageDensityUnit;
	/**
	 * The pattern always shows five decimals, for example 0.02 as "0.02000" and 1234.567891 as
	 * "1234.56789".
	 */
	private final NumberFormat format;

	public SubbasinRow(SubbasinRecord subbasin) {
		changeSupport = new PropertyChangeSupport(this);
		format = new DecimalFormat("0.00000");
		this.subbasin = subbasin;
		name = subbasin.getName();
		// Each unit is found by the message text for its label in a lookup built from the record's
		// target units; these units fix both the numbers shown and the units buildSubbasin writes
		// back.
		UnitLookup lookup = UnitLookup.create(subbasin.getTargetUnits());
		longestFlowpathLengthUnit = lookup.getUnit(Messages.get("LongestFlowpathLength"));
		longestFlowpathSlopeUnit = lookup.getUnit(Messages.get("LongestFlowpathSlope"));
		centroidalFlowpathLengthUnit = lookup.getUnit(Messages.get("CentroidalFlowpathLength"));
		centroidalFlowpathSlopeUnit = lookup.getUnit(Messages.get("CentroidalFlowpathSlope"));
		tenEightyFiveFlowpathLengthUnit = lookup.getUnit(Messages.get("TenEightyFiveFlowpathLength"));
		tenEightyFiveFlowpathSlopeUnit = lookup.getUnit(Messages.get("TenEightyFiveFlowpathSlope"));
		basinSlopeUnit = lookup.getUnit(Messages.get("BasinSlope"));
		basinReliefUnit = lookup.getUnit(Messages.get("BasinRelief"));
		reliefRatioUnit = lookup.getUnit(Messages.get("ReliefRatio"));
		elongationRatioUnit = lookup.getUnit(Messages.get("ElongationRatio"));
		drainageDensityUnit = lookup.getUnit(Messages.get("DrainageDensity"));
		// Each field is tied to one record getter here, to the same getter in its isXModified
		// check and to one builder setter in buildSubbasin. Changing a pairing means changing all
		// three places, or edits will be compared or saved against the wrong value.
		longestFlowpathLength = subbasin.getElevationStats().convertTo(longestFlowpathLengthUnit);
		longestFlowpathSlope = subbasin.getSlopeStats().convertTo(longestFlowpathSlopeUnit);
		centroidalFlowpathLength = subbasin.getCentroidStats().convertTo(centroidalFlowpathLengthUnit);
		centroidalFlowpathSlope = subbasin.getFlowpathStats().convertTo(centroidalFlowpathSlopeUnit);
		tenEightyFiveFlowpathLength = subbasin.getAspectStats().convertTo(tenEightyFiveFlowpathLengthUnit);
		tenEightyFiveFlowpathSlope = subbasin.getHypsometry().convertTo(tenEightyFiveFlowpathSlopeUnit);
		basinSlope = subbasin.getFlowStats().convertTo(basinSlopeUnit);
		basinRelief = subbasin.getChannelStats().convertTo(basinReliefUnit);
		elongationRatio = subbasin.getTerrainStats().convertTo(reliefRatioUnit);
		reliefRatio = subbasin.getRatio().convertTo(elongationRatioUnit);
		drainageDensity = subbasin.getStreamStats().convertTo(drainageDensityUnit);
	}

	@Override
	public String getName() {
		// Captured once in the constructor and never changed here; buildSubbasin takes the name
		// from the record instead.
		return name;
	}

	public String getLongestFlowpathLength() {
		// Formats the stored double, so after setLongestFlowpathLength("1500") this returns
		// "1500.00000".
		return format.format(longestFlowpathLength);
	}

	@SuppressWarnings("unused")
	public void setLongestFlowpathLength(String s) {
		double oldValue = longestFlowpathLength;
		// Non-numeric text throws NumberFormatException here and leaves the field as it was; text
		// such as "1.5e3" is accepted and stored as 1500.
		longestFlowpathLength = Double.parseDouble(s);
		// The old value is a Double and the new value the raw String, so PropertyChangeSupport
		// never sees them as equal and fires on every call, even when the number is unchanged.
		changeSupport.firePropertyChange("longestFlowpathLength", oldValue, s);
	}

	public boolean isLongestFlowpathLengthModified() {
		// The 0.000001 threshold separates real edits from conversion rounding: a stored 3.0
		// against a reconverted 3.0000004 differs by 0.0000004 and is not flagged, while a stored
		// 3.00001 is.
		return Math.abs(longestFlowpathLength - subbasin.getElevationStats().convertTo(longestFlowpathLengthUnit)) > 0.000001;
	}

	public String getLongestFlowpathSlope() {
		return format.format(longestFlowpathSlope);
	}

	@SuppressWarnings("unused")
	public void setLongestFlowpathSlope(String s) {
		double oldValue = longestFlowpathSlope;
		longestFlowpathSlope = Double.parseDouble(s);
		changeSupport.firePropertyChange("longestFlowpathSlope", oldValue, s);
	}

	public boolean isLongestFlowpathSlopeModified() {
		// Reconverts the record's value on every call instead of caching it, so the answer follows
		// whichever record buildSubbasin last stored.
		return Math.abs(longestFlowpathSlope - subbasin.getSlopeStats().convertTo(longestFlowpathSlopeUnit)) > 0.000001;
	}

	public String getCentroidalFlowpathLength() {
		return format.format(centroidalFlowpathLength);
	}

	@SuppressWarnings("unused")
	public void setCentroidalFlowpathLength(String s) {
		double oldValue = centroidalFlowpathLength;
		centroidalFlowpathLength = Double.parseDouble(s);
		changeSupport.firePropertyChange("centroidalFlowpathLength", oldValue, s);
	}

	public boolean isCentroidalFlowpathLengthModified() {
		return Math.abs(centroidalFlowpathLength - subbasin.getCentroidStats().convertTo(centroidalFlowpathLengthUnit)) > 0.000001;
	}

	public String getCentroidalFlowpathSlope() {
		return format.format(centroidalFlowpathSlope);
	}

	@SuppressWarnings("unused")
	public void setCentroidalFlowpathSlope(String s) {
		double oldValue = centroidalFlowpathSlope;
		centroidalFlowpathSlope = Double.parseDouble(s);
		changeSupport.firePropertyChange("centroidalFlowpathSlope", oldValue, s);
	}

	public boolean isCentroidalFlowpathSlopeModified() {
		return Math.abs(centroidalFlowpathSlope - subbasin.getFlowpathStats().convertTo(centroidalFlowpathSlopeUnit)) > 0.000001;
	}

	public String getTenEightyFiveFlowpathLength() {
		return format.format(tenEightyFiveFlowpathLength);
	}

	@SuppressWarnings("unused")
	public void setTenEightyFiveFlowpathLength(String s) {
		double oldValue = tenEightyFiveFlowpathLength;
		tenEightyFiveFlowpathLength = Double.parseDouble(s);
		changeSupport.firePropertyChange("tenEightyFiveFlowpathLength", oldValue, s);
	}

	public boolean isTenEightyFiveFlowpathLengthModified() {
		return Math.abs(tenEightyFiveFlowpathLength - subbasin.getAspectStats().convertTo(tenEightyFiveFlowpathLengthUnit)) > 0.000001;
	}

	public String getTenEightyFiveFlowpathSlope() {
		return format.format(tenEightyFiveFlowpathSlope);
	}

	@SuppressWarnings("unused")
	public void setTenEightyFiveFlowpathSlope(String s) {
		// Changes only the row, and the record keeps its value until buildSubbasin, which is what
		// lets isTenEightyFiveFlowpathSlopeModified see the difference.
		double oldValue = tenEightyFiveFlowpathSlope;
		tenEightyFiveFlowpathSlope = Double.parseDouble(s);
		changeSupport.firePropertyChange("tenEightyFiveFlowpathSlope", oldValue, s);
	}

	public boolean isTenEightyFiveFlowpathSlopeModified() {
		return Math.abs(tenEightyFiveFlowpathSlope - subbasin.getHypsometry().convertTo(tenEightyFiveFlowpathSlopeUnit)) > 0.000001;
	}

	public String getBasinSlope() {
		return format.format(basinSlope);
	}

	@SuppressWarnings("unused")
	public void setBasinSlope(String s) {
		double oldValue = basinSlope;
		basinSlope = Double.parseDouble(s);
		changeSupport.firePropertyChange("basinSlope", oldValue, s);
	}

	public boolean isBasinSlopeModified() {
		// Compared in the basin slope unit found at construction; the unit field is final, so
		// display and comparison always use the same unit.
		return Math.abs(basinSlope - subbasin.getFlowStats().convertTo(basinSlopeUnit)) > 0.000001;
	}

	public String getBasinRelief() {
		return format.format(basinRelief);
	}

	@SuppressWarnings("unused")
	public void setBasinRelief(String s) {
		double oldValue = basinRelief;
		basinRelief = Double.parseDouble(s);
		changeSupport.firePropertyChange("basinRelief", oldValue, s);
	}

	public boolean isBasinReliefModified() {
		return Math.abs(basinRelief - subbasin.getChannelStats().convertTo(basinReliefUnit)) > 0.000001;
	}

	public String getElongationRatio() {
		return format.format(elongationRatio);
	}

	@SuppressWarnings("unused")
	public void setElongationRatio(String s) {
		double oldValue = elongationRatio;
		elongationRatio = Double.parseDouble(s);
		changeSupport.firePropertyChange("elongationRatio", oldValue, s);
	}

	public boolean isElongationRatioModified() {
		return Math.abs(elongationRatio - subbasin.getTerrainStats().convertTo(reliefRatioUnit)) > 0.000001;
	}

	public String getReliefRatio() {
		return format.format(reliefRatio);
	}

	@SuppressWarnings("unused")
	public void setReliefRatio(String s) {
		double oldValue = reliefRatio;
		reliefRatio = Double.parseDouble(s);
		changeSupport.firePropertyChange("reliefRatio", oldValue, s);
	}

	public boolean isReliefRatioModified() {
		return Math.abs(reliefRatio - subbasin.getRatio().convertTo(elongationRatioUnit)) > 0.000001;
	}

	public String getDrainageDensity() {
		return format.format(drainageDensity);
	}

	@SuppressWarnings("unused")
	public void setDrainageDensity(String s) {
		double oldValue = drainageDensity;
		drainageDensity = Double.parseDouble(s);
		changeSupport.firePropertyChange("drainageDensity", oldValue, s);
	}

	public boolean isDrainageDensityModified() {
		return Math.abs(drainageDensity - subbasin.getStreamStats().convertTo(drainageDensityUnit)) > 0.000001;
	}

	@Override
	public void save() {
		// Only logs a warning and writes nothing; edited values leave this row only through
		// buildSubbasin.
		LOG.warning(() -> "This method should not be used to save values in the global characteristics framework");
	}

	public SubbasinRecord buildSubbasin() {
		// FID, name and target units are copied from the current record, and every other value
		// comes from the edited fields. asType checks that a unit has the named quantity and
		// throws ClassCastException otherwise; the drainage density unit is passed as looked up,
		// without that check.
		subbasin = SubbasinRecord.builder().setFid(subbasin.getFid())
				.setName(subbasin.getName())
				.setElevationStats(ElevationStats.create(
						this.longestFlowpathLength, this.longestFlowpathLengthUnit.asType(Length.class)))
				.setSlopeStats(SlopeStats.create(
						this.longestFlowpathSlope, this.longestFlowpathSlopeUnit.asType(Dimensionless.class)))
				.setCentroidStats(CentroidalFlowpathLength.of(
						this.centroidalFlowpathLength, this.centroidalFlowpathLengthUnit.asType(Length.class)))
				.setFlowpathStats(CentroidalFlowpathSlope.of(
						this.centroidalFlowpathSlope, this.centroidalFlowpathSlopeUnit.asType(Dimensionless.class)))
				.setAspectStats(TenEightyFiveFlowpathLength.of(
						this.tenEightyFiveFlowpathLength, this.tenEightyFiveFlowpathLengthUnit.asType(Length.class)))
				.setHypsometry(TenEightyFiveFlowpathSlope.of(
						this.tenEightyFiveFlowpathSlope, this.tenEightyFiveFlowpathSlopeUnit.asType(Dimensionless.class)))
				.setFlowStats(BasinSlope.of(
						this.basinSlope, this.basinSlopeUnit.asType(Dimensionless.class)))
				.setChannelStats(BasinRelief.of(
						this.basinRelief, this.basinReliefUnit.asType(Length.class)))
				.setTerrainStats(ElongationRatio.create(
						this.elongationRatio, this.reliefRatioUnit.asType(Dimensionless.class)))
				.setRatio(ReliefRatio.create(
						this.reliefRatio, this.elongationRatioUnit.asType(Dimensionless.class)))
				.setStreamStats(DrainageDensity.of(
						this.drainageDensity, this.drainageDensityUnit))
				.setTargetUnits(subbasin.getTargetUnits())
				.build();
		// The isXModified checks now compare against the rebuilt values rather than the record the
		// row was created from.
		return subbasin;
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	static {
		// Makes sure the US customary unit system is loaded before units are looked up
		USCustomary.getInstance();
		LOG = Logger.getLogger(SubbasinRow.class.getName());
	}
}
