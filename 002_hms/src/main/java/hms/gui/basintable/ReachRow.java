/*
 * Holds one reach's name, length, slope, relief and sinuosity as doubles for table editing. The
 * constructor converts each value into a unit found by label in the reach's unit lookup. Getters
 * format to five decimals, setters parse strings and fire change events, and each isXModified
 * check compares the edited value with the reach's own value. buildReach turns the edited values
 * into a new Environment and keeps it as the new baseline.
 */
package hms.gui.basintable;

import app.reach.Environment;
import app.reach.ReachLength;
import app.reach.ReachRelief;
import app.reach.ReachSinuosity;
import app.reach.ReachSlope;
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

public class ReachRow implements DiscretizationItem {
	private static final Logger log;
	private final PropertyChangeSupport changeSupport;
	/**
	 * Baseline for the modified checks; buildReach replaces it with the rebuilt reach.
	 */
	Environment reach;
	private String name;
	private double length;
	private double slope;
	private double relief;
	private double sinuosity;
	private final Unit lengthUnit;
	private final Unit slopeUnit;
	private final Unit reliefUnit;
	private final Unit sinuosityUnit;
	private final NumberFormat format;

	public ReachRow(Environment reach) {
		changeSupport = new PropertyChangeSupport(this);
		// Always five decimals, so 0.1234567 is shown as "0.12346" and the displayed text can be
		// rounded from the stored double.
		format = new DecimalFormat("0.00000");
		this.reach = reach;
		name = reach.getName();
		UnitLookup lookup = UnitLookup.create(reach.getUnits());
		lengthUnit = lookup.getUnit(Messages.get("ReachLength"));
		slopeUnit = lookup.getUnit(Messages.get("ReachSlope"));
		reliefUnit = lookup.getUnit(Messages.get("ReachRelief"));
		sinuosityUnit = lookup.getUnit(Messages.get("ReachSinuosity"));
		length = reach.getReachLength().convertTo(lengthUnit);
		slope = reach.getReachSlope().convertTo(slopeUnit);
		relief = reach.getReachRelief().convertTo(reliefUnit);
		sinuosity = reach.getReachSinuosity().convertTo(sinuosityUnit);
	}

	@Override
	public String getName() {
		return name;
	}

	public String getLength() {
		return format.format(length);
	}

	@SuppressWarnings("unused")
	public void setLength(String s) {
		double oldValue = length;
		// Double.parseDouble throws NumberFormatException for non-numeric text
		// (NullPointerException for null) before the field is assigned, so a bad entry leaves the
		// old length in place.
		length = Double.parseDouble(s);
		// The old value is a Double and the new one a String, which never compare equal, so the
		// event fires even when the number is unchanged.
		changeSupport.firePropertyChange("reachLength", oldValue, s);
	}

	public boolean isLengthModified() {
		// The 0.000001 tolerance hides conversion noise: an edit to 12.5 against a reconverted
		// 12.4999995 differs by 0.0000005 and is not flagged.
		return Math.abs(length - reach.getReachLength().convertTo(lengthUnit)) > 0.000001;
	}

	public String getSlope() {
		return format.format(slope);
	}

	@SuppressWarnings("unused")
	public void setSlope(String s) {
		double oldValue = slope;
		slope = Double.parseDouble(s);
		changeSupport.firePropertyChange("reachSlope", oldValue, s);
	}

	public boolean isSlopeModified() {
		return Math.abs(slope - reach.getReachSlope().convertTo(slopeUnit)) > 0.000001;
	}

	public String getRelief() {
		return format.format(relief);
	}

	@SuppressWarnings("unused")
	public void setRelief(String s) {
		double oldValue = relief;
		relief = Double.parseDouble(s);
		changeSupport.firePropertyChange("reachRelief", oldValue, s);
	}

	public boolean isReliefModified() {
		return Math.abs(relief - reach.getReachRelief().convertTo(reliefUnit)) > 0.000001;
	}

	public String getSinuosity() {
		return format.format(sinuosity);
	}

	public void setSinuosity(String s) {
		double oldValue = sinuosity;
		sinuosity = Double.parseDouble(s);
		changeSupport.firePropertyChange("reachSinuosity", oldValue, s);
	}

	public boolean isSinuosityModified() {
		return Math.abs(sinuosity - reach.getReachSinuosity().convertTo(sinuosityUnit)) > 0.000001;
	}

	@Override
	public void save() {
		// Only logs; edited values reach the basin through buildReach, which the table model's
		// refresh calls.
		log.warning(() -> "This method should not be used to save values in the global characteristics framework");
	}

	public Environment buildReach() {
		// FID, name and unit set are carried over from the previous reach. asType checks each
		// looked-up unit against the expected quantity and throws ClassCastException if the
		// dimension does not match.
		reach = Environment.builder()
				.setFid(reach.getFid())
				.setName(reach.getName())
				.setLength(ReachLength.create(this.length, this.lengthUnit.asType(Length.class)))
				.setSlope(ReachSlope.create(this.slope, this.slopeUnit.asType(Dimensionless.class)))
				.setRelief(ReachRelief.create(this.relief, this.reliefUnit.asType(Length.class)))
				.setSinuosity(ReachSinuosity.create(this.sinuosity, this.sinuosityUnit.asType(Dimensionless.class)))
				.setUnits(reach.getUnits())
				.build();
		// From now on the isXModified checks compare against the rebuilt values rather than the
		// original reach.
		return reach;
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
		log = Logger.getLogger(ReachRow.class.getName());
	}
}
