package hms.model.basin.reservoir;

import hms.model.basin.BasinElement2;
import hms.model.data.TimeSeriesRecord;

import hms.model.basin.hydraulics.AdjustableGateControl;
import hms.model.basin.hydraulics.Gate;
import hms.model.basin.hydraulics.GateOrificeWeir;
import hms.model.basin.hydraulics.HydraulicStructure;
import hms.model.basin.hydraulics.Weir;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Rule-based routing: the reservoir releases through its outlet structures as in controlled
 * outflow (level-pool continuity), and its release rules (ReservoirModel, in order) then set or
 * limit the release the structures would pass at the pool elevation: a maximum release caps it, a
 * minimum release raises it, a specified release replaces it, for the main or the auxiliary
 * outlet; a maximum rate of change keeps each of them within the value per hour (times the step's
 * hours) of the release the step before ended with, which the next step starts from. The
 * continuity solution keeps the pool at its lowest storage when a rule asks for more than the pool
 * holds. In a basin file each rule is a "Release Rule: kind" record followed by its
 * "Release Rule Value:". Where the outlets carry adjustable gates, the gates are moved toward the
 * release the rules ask instead, and the outlets pass what the gates' openings give.
 */
public class RuleBasedRoute extends GeneralOutletRoute {

	/** The main and auxiliary release the step before ended with (none before the first step) and the step's hours. */
	private double[] before = {MISSING, MISSING};
	private double hours;

	public RuleBasedRoute(BasinElement2 reservoir, TimeSeriesRecord inflow, TimeSeriesRecord outflow) {
		super(reservoir, inflow, outflow);
	}

	public RuleBasedRoute(RuleBasedRoute source, BasinElement2 reservoir, TimeSeriesRecord inflow,
			TimeSeriesRecord outflow) {
		super(source, reservoir, inflow, outflow);
	}

	@Override
	public BasinOutflowType getMethod() {
		return BasinOutflowType.RULE_BASED;
	}

	private List<ReleaseRule> rules() {
		return ReservoirModel.of(reservoir).getRules();
	}

	/**
	 * The release of the main outlets; where adjustable gates ("Gate Control: Adjustable") stand on
	 * them, the gates carry the rules out (routeStep) and the outlets pass what their openings give.
	 */
	@Override
	protected double mainRelease(double elevation) {
		double release = super.mainRelease(elevation);
		return adjustableGates(false).isEmpty() ? rules(release, false) : release;
	}

	@Override
	protected double auxiliaryRelease(double elevation) {
		double release = super.auxiliaryRelease(elevation);
		return adjustableGates(true).isEmpty() ? rules(release, true) : release;
	}

	@Override
	protected void initialize(double inflow0) {
		before = new double[] {MISSING, MISSING};
		super.initialize(inflow0);
	}

	@Override
	protected double startRelease(int i, double s1) {
		return before[0] == MISSING ? super.startRelease(i, s1) : before[0] + before[1];
	}

	private double rules(double release, boolean auxiliary) {
		return auxiliary
				? applyRules(release, before[1], ReleaseRuleType.MAXIMUM_RELEASE_AUXILIARY,
						ReleaseRuleType.MINIMUM_RELEASE_AUXILIARY, ReleaseRuleType.SPECIFIED_RELEASE_AUXILIARY)
				: applyRules(release, before[0], ReleaseRuleType.MAXIMUM_RELEASE_MAIN, ReleaseRuleType.MINIMUM_RELEASE_MAIN,
						ReleaseRuleType.SPECIFIED_RELEASE_MAIN);
	}

	/**
	 * Before the step ending at index i the adjustable gates move toward the release the rules ask
	 * at the pool elevation the step starts from, one after the other in order of their priority,
	 * each by the difference the gates before it left (AdjustableGateControl.adjustOpening).
	 */
	@Override
	protected void routeStep(int i, double dt) {
		before = new double[] {outflowSeries.getValue(i - 1), getAuxiliaryFlow()};
		hours = dt / 3600.0;
		LocalDateTime time = timeAt(i);
		double s1 = storageSeries.getValue(i - 1);
		double elevation = time == null || s1 == MISSING ? MISSING : elevationFor(s1);
		if (elevation != MISSING) {
			for (boolean auxiliary : new boolean[] {false, true}) {
				List<AdjustableGateControl> gates = adjustableGates(auxiliary);
				for (AdjustableGateControl gate : gates) {
					gate.getOutlet().getStructure().beginStep(time);
				}
				for (AdjustableGateControl gate : gates) {
					double release = auxiliary ? super.auxiliaryRelease(elevation) : super.mainRelease(elevation);
					gate.adjustOpening(time, elevation, rules(release, auxiliary) - release);
				}
				// the step starts from the release of the openings the step before ended with
				for (AdjustableGateControl gate : gates) {
					gate.getOutlet().getStructure().beginStep(timeAt(i - 1));
				}
			}
		}
		super.routeStep(i, dt);
	}

	/** The adjustable gate controls of the outlets to the main or the auxiliary outflow, by priority. */
	private List<AdjustableGateControl> adjustableGates(boolean auxiliary) {
		List<AdjustableGateControl> gates = new ArrayList<>();
		for (HydraulicStructure structure : getStructures()) {
			if (structure.isAuxiliary() != auxiliary) {
				continue;
			}
			if (structure instanceof GateOrificeWeir outlet && outlet.getGateControl() instanceof AdjustableGateControl gate) {
				gates.add(gate);
			} else if (structure instanceof Weir weir && weir.getSpillway() != null) {
				for (Gate spillwayGate : weir.getSpillway().getGates()) {
					if (spillwayGate.getGateControl() instanceof AdjustableGateControl gate) {
						gates.add(gate);
					}
				}
			}
		}
		gates.sort(Comparator.comparingInt(AdjustableGateControl::getGatePriority));
		return gates;
	}

	private double applyRules(double release, double previous, ReleaseRuleType maximum, ReleaseRuleType minimum,
			ReleaseRuleType specified) {
		double q = release;
		for (ReleaseRule rule : rules()) {
			if (!rule.getValue().hasValue()) {
				continue;
			}
			double value = rule.getValue().value();
			if (rule.getRuleType() == maximum) {
				q = Math.min(q, value);
			} else if (rule.getRuleType() == minimum) {
				q = Math.max(q, value);
			} else if (rule.getRuleType() == specified) {
				q = value;
			} else if (rule.getRuleType() == ReleaseRuleType.MAX_RATE_FLOW_CHANGE && previous != MISSING) {
				q = Math.min(Math.max(q, previous - value * hours), previous + value * hours);
			}
		}
		return q;
	}

	@Override
	protected boolean readRecord(String key, String value) {
		ReservoirModel model = ReservoirModel.of(reservoir);
		if (key.equalsIgnoreCase("ReleaseRule")) {
			model.setRuleCount(model.getRules().size() + 1);
			model.getRules().get(model.getRules().size() - 1).setRuleType(ReleaseRuleType.forName(value));
			return true;
		}
		if (key.equalsIgnoreCase("ReleaseRuleValue") && !model.getRules().isEmpty()) {
			model.getRules().get(model.getRules().size() - 1).setValue(value);
			return true;
		}
		return super.readRecord(key, value);
	}

	@Override
	protected void writeParameters(PrintWriter writer) {
		super.writeParameters(writer);
		for (ReleaseRule rule : rules()) {
			writer.println("     Release Rule: " + rule.getRuleType());
			if (rule.getValue().hasValue()) {
				writer.println("     Release Rule Value: " + rule.getValue().value());
			}
		}
	}
}
