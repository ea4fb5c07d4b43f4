/*
 * Base for loss-rate methods tied to one basin component. Subclasses turn a basin element into
 * their own loss model in computeLossRate, then delegate reporting, activation, record parsing and
 * outflow to that model. The base holds the basin and four rate fields that all start at zero.
 */
package hms.model.basin.greenampt;

import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.model.basin.BasinElement5;
import hms.model.data.GridType;

import java.io.PrintWriter;
import java.util.List;

public abstract class LossRateMethod {

    /**
     * Subclasses read the basin's location from this; release clears it, so nothing that needs the
     * basin may run afterwards.
     */
    protected BasinElement5 basin;

	protected double initialDeficit;
	protected double percolation;
	protected double impervious;
	protected double maximumDeficit;

	public LossRateMethod(BasinElement5 bs5) {
		// Zeroed here and never changed in this class, so the base getters return 0 unless a
		// subclass assigns or overrides them.
		initialDeficit = percolation = impervious = maximumDeficit = 0.0;
		basin = bs5;
	}

	public void release() {
		basin = null;
	}

    public abstract LossCalculation getState();
	public abstract void finish();
    public abstract void setActive(boolean active);
    public abstract int writeReport(PrintWriter out);
    public abstract int applyLossRecords(List<PropertyEntry> list);
    public abstract int computeLossRate(BasinElement element);

    /**
     * Subclasses override this to report their concrete method type.
     */
    public LossMethodType getLossType() {
        return LossMethodType.UNSPECIFIED_LOSS_RATE;
	}

	/**
	 * Does nothing by default; only methods whose model needs grid setup override it.
	 */
	public void prepare(GridType g, ParamRange r) {}
    public double getPercolation() { return percolation; }
    public abstract double getOutflow();
    public double getImpervious() { return impervious; }
    public double getMaximumDeficit() { return maximumDeficit; }
    /**
     * Both return 0 unless a subclass overrides them.
     */
    public double getLoss() { return 0.0; }
	public double getRateValue() { return 0.0; }
}
