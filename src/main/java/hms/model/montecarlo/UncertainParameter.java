package hms.model.montecarlo;

import hms.Dimension2;
import hms.ParamRange;
import hms.model.DoubleParameter;
import hms.model.MethodCategory;
import hms.model.NamedElement;
import hms.model.Parameter2;
import hms.model.data.distribution.DistributionType;
import hms.model.data.distribution.ModelContext;
import hms.model.data.distribution.ProbabilityDistribution;

/**
 * A parameter an uncertainty analysis draws for each sample: the element, the parameter as the
 * element's block in the basin file names it ("Constant Rate" ...), and the probability
 * distribution its values come from. It is the context of its distribution: the distribution's
 * measured values start from an empty value of the parameter.
 */
public class UncertainParameter implements hms.model.data.distribution.UncertainParameter {
	private final MonteCarloAnalysis analysis;
	private String elementName;
	private String parameterName;
	private final DoubleParameter parameter;
	private ProbabilityDistribution distribution;

	UncertainParameter(MonteCarloAnalysis analysis, String elementName, String parameterName, DistributionType type) {
		this(analysis, elementName, parameterName, type, null);
	}

	/** A parameter like the source, of another analysis, drawn from a copy of its distribution. */
	UncertainParameter(MonteCarloAnalysis analysis, UncertainParameter source) {
		this(analysis, source.elementName, source.parameterName, null, source.distribution);
	}

	private UncertainParameter(MonteCarloAnalysis analysis, String elementName, String parameterName,
			DistributionType type, ProbabilityDistribution source) {
		this.analysis = analysis;
		this.elementName = elementName;
		this.parameterName = parameterName;
		NamedElement key = new NamedElement() {
			@Override
			public String getInternalName() {
				return UncertainParameter.this.parameterName;
			}

			@Override
			public int getIndex() {
				return 0;
			}

			@Override
			public String getDisplayName(boolean isPadded) {
				return UncertainParameter.this.elementName + " " + UncertainParameter.this.parameterName;
			}

			@Override
			public MethodCategory getCategory() {
				return null;
			}
		};
		parameter = new DoubleParameter(key, new ParamRange(-1.0E10, 1.0E10, 3, Dimension2.NON_DIMENSIONAL, "", ""));
		distribution = source == null ? ProbabilityDistribution.create(type, this, true)
				: ProbabilityDistribution.copy(source, this);
	}

	public String getElementName() {
		return elementName;
	}

	public String getParameterName() {
		return parameterName;
	}

	/** Names the element the values are set on (the uncertainty editor's element field). */
	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	/** Names the element's parameter the values are set on, as its basin-file block names it. */
	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	/**
	 * Draws the values from a new distribution of that type (the uncertainty editor's
	 * distribution choice); the same type keeps the distribution as it is.
	 */
	public ProbabilityDistribution setDistributionType(DistributionType type) {
		if (distribution == null || distribution.getType() != type) {
			if (distribution != null) {
				distribution.dispose();
			}
			distribution = ProbabilityDistribution.create(type, this, true);
		}
		return distribution;
	}

	/** The distribution the values are drawn from; set its parameters through its setters. */
	public ProbabilityDistribution getDistribution() {
		return distribution;
	}

	@Override
	public DoubleParameter getParameter() {
		return parameter;
	}

	@Override
	public String getName() {
		return parameterName;
	}

	@Override
	public Owner getOwner() {
		return () -> padded -> analysis.getName();
	}

	/** The parameter's settings are held here; there is nothing to read again. */
	@Override
	public void reload() {
	}
}
