package hms.model.basin.reservoir;

import hms.model.basin.BasinElement2;
import hms.model.data.TimeSeriesRecord;

import java.io.PrintWriter;
import java.util.List;

/**
 * Rule-based routing: the reservoir releases through its outlet structures as in controlled
 * outflow (level-pool continuity), and its release rules (ReservoirModel, in order) then set or
 * limit the release the structures would pass at the pool elevation: a maximum release caps it, a
 * minimum release raises it, a specified release replaces it, for the main or the auxiliary
 * outlet. The continuity solution keeps the pool at its lowest storage when a rule asks for more
 * than the pool holds. In a basin file each rule is a "Release Rule: kind" record followed by its
 * "Release Rule Value:".
 */
public class RuleBasedRoute extends GeneralOutletRoute {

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

	@Override
	protected double mainRelease(double elevation) {
		return applyRules(super.mainRelease(elevation), ReleaseRuleType.MAXIMUM_RELEASE_MAIN,
				ReleaseRuleType.MINIMUM_RELEASE_MAIN, ReleaseRuleType.SPECIFIED_RELEASE_MAIN);
	}

	@Override
	protected double auxiliaryRelease(double elevation) {
		return applyRules(super.auxiliaryRelease(elevation), ReleaseRuleType.MAXIMUM_RELEASE_AUXILIARY,
				ReleaseRuleType.MINIMUM_RELEASE_AUXILIARY, ReleaseRuleType.SPECIFIED_RELEASE_AUXILIARY);
	}

	private double applyRules(double release, ReleaseRuleType maximum, ReleaseRuleType minimum,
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
