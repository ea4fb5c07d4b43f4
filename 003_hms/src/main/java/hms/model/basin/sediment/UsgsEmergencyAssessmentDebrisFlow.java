/*
 * Holds four numeric debris-flow parameters and a gradation curve name for one subbasin, and turns
 * them into sediment loads per hydrograph event. Values arrive from property records in
 * loadProperties, from text or numbers through applyString and applyDouble, or from another model
 * through copyStateFrom. Each of these routes ends in the private setters, which call assignValue
 * or assignString. Before a run, initSeries caches the burn area and relief compute values.
 * getStepCount then finds the events above the flow threshold, gives each a peak load from
 * calculateErosionRate and passes them to computeLoadsFromRecords.
 */
package hms.model.basin.sediment;

import hms.model.basin.erosion.ErosionMethod;
import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.MessageLog;
import hms.ParamRange;
import hms.gui.basin.erosion.ReliefBurnSource;
import hms.model.Attribute2;
import hms.model.CurveParameter;
import hms.model.Model;
import hms.model.Parameter2;
import hms.model.basin.Subbasin2;
import hms.util.PropertyEntry;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class UsgsEmergencyAssessmentDebrisFlow extends ErosionModelBase
		implements ReliefBurnSource
{
	// default parameter objects
	private static final Attribute2	defaultConcentrationExponent	= new Attribute2(
																			DebrisFlowParameterType.CONCENTRATION_EXPONENT,
																			new ParamRange(
																				0.1,
																				10,
																				2,
																				Dimension2.NON_DIMENSIONAL,
																				"",
																				""));

	private static final Attribute2	defaultFlowRateThreshold		= new Attribute2(
																			DebrisFlowParameterType.FLOW_RATE_THRESHOLD,
																			new ParamRange(
																				0.001,
																				1000,
																				2,
																				Dimension2.VOLUME_SMALL,
																				"M3/S",
																				"CFS"));

	private static final Attribute2	defaultRelief					= new Attribute2(
																			DebrisFlowParameterType.RELIEF,
																			new ParamRange(
																				0.01,
																				5000,
																				2,
																				Dimension2.LENGTH_MEDIUM,
																				"M",
																				"FT"));

	private static final Attribute2	defaultTotalBurnArea			= new Attribute2(
																			DebrisFlowParameterType.TOTAL_BURN_AREA,
																			new ParamRange(
																				0.0,
																				100,
																				2,
																				Dimension2.AREA_LARGE,
																				"KM2",
																				"MI2"));

	private static final CurveParameter	defaultGradationCurve			= new CurveParameter(
																				DebrisFlowParameterType.GRADATION_CURVE);

	/**
	 * createParameter searches this list in this order. The static block below fills it once.
	 */
	private static final List<Parameter2<?>>	defaultParameters				= new ArrayList<Parameter2<?>>();

	static
	{
		defaultParameters.add(defaultConcentrationExponent);
		defaultParameters.add(defaultFlowRateThreshold);
		defaultParameters.add(defaultRelief);
		defaultParameters.add(defaultTotalBurnArea);
		defaultParameters.add(defaultGradationCurve);
	}

	// current parameter values
	private final Attribute2					concentrationExponent;
	private final Attribute2					flowRateThreshold;
	private final Attribute2					relief;
	private final Attribute2					totalBurnArea;
	private final CurveParameter				gradationCurve;

	// values used by the erosion algorithm.
	private double								totalBurnAreaValue;
	/**
	 * Only initSeries sets these two fields, and they hold 0.0 until it does. A burn area of 0
	 * makes Math.log return negative infinity, so every peak load would come out as 0.
	 */
	private double								reliefValue;

	public UsgsEmergencyAssessmentDebrisFlow(Subbasin2 basinModel)
	{
		super(basinModel);

		// The basin's digit count is applied to the relief, burn area, concentration exponent and,
		// after its default is stored, the flow threshold.
		int digits = basinModel.getDigits();

		this.flowRateThreshold = new Attribute2(defaultFlowRateThreshold);
		// The threshold gets 2 digits while the 0.03 default is stored, and only then switches to
		// the basin's digits. 0.03 is also the lowest threshold that validate accepts.
		this.flowRateThreshold.setDigits(2);
		this.flowRateThreshold.setValue(new HecDouble(0.03, 3));
		this.flowRateThreshold.setDigits(digits);

		this.relief = new Attribute2(defaultRelief, digits);

		this.totalBurnArea = new Attribute2(defaultTotalBurnArea, digits);

		this.concentrationExponent = new Attribute2(
				defaultConcentrationExponent, digits);

		// The curve parameter takes no digit count.
		this.gradationCurve = new CurveParameter(defaultGradationCurve);
	}

	public UsgsEmergencyAssessmentDebrisFlow(
			UsgsEmergencyAssessmentDebrisFlow source, Subbasin2 parent)
	{
		// New parameter objects are built from the source's, so the two models never hold the same
		// parameter instances.
		super(source, parent);

		this.flowRateThreshold = new Attribute2(source.flowRateThreshold);
		this.relief = new Attribute2(source.relief);
		this.totalBurnArea = new Attribute2(source.totalBurnArea);
		this.concentrationExponent = new Attribute2(
				source.concentrationExponent);
		this.gradationCurve = new CurveParameter(source.gradationCurve);
	}

	// Gets the erosion method this object represents
	@Override
	public ErosionMethod getErosionMethod()
	{
		return ErosionMethod.USGS_EMERGENCY_ASSESSMENT;
	}

	@Override
	public void setLayerCount(int layers)
	{
		this.flowRateThreshold.setDigits(layers);
		this.relief.setDigits(layers);
		this.totalBurnArea.setDigits(layers);
	}

	// Copies the parameter values from another model of the same type.
	@Override
	public synchronized void copyStateFrom(ErosionModelBase source)
	{
		// A source of any other erosion type is ignored, and this model's values stay unchanged.
		if (source instanceof UsgsEmergencyAssessmentDebrisFlow)
		{
			UsgsEmergencyAssessmentDebrisFlow usgsEaDebrisFlow = (UsgsEmergencyAssessmentDebrisFlow) source;

			this.setFlowRateThresholdValue(usgsEaDebrisFlow
					.getFlowRateThreshold().toHecDouble());
			this.setReliefValue(usgsEaDebrisFlow.getRelief().toHecDouble());
			this.setTotalBurnAreaValue(usgsEaDebrisFlow.getBurnArea().toHecDouble());
			// The concentration exponent is read through getCurrentValue, which returns it for
			// this model.
			this.setConcentrationExponentValue(usgsEaDebrisFlow
					.getCurrentValue().toHecDouble());
		}
	}

	@Override
	public int applyProperties(List<PropertyEntry> records)
	{
		return 0;
	}

	@Override
	public int validate(MessageLog messageLog)
	{
		// The count starts from the base class result and grows by one per failure. Each numeric
		// parameter adds at most one error: undefined is checked first, then a value type other
		// than 0.
		int errorCount = super.validate(messageLog);
		Subbasin2 basin = getBasin();
		// The basin name is the only argument of every message added here.
		Object propertyName = basin.getName();

		Object[] parms = new Object[]
		{ propertyName };

		// Check Total Burn Area
		ParamRange burnAreaQuantity = getBurnArea();
		if (!burnAreaQuantity.isDefined())
		{
			messageLog
					.addMessage(
							46651,
							parms,
							ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		else if (burnAreaQuantity.getValueType() != 0)
		{
			messageLog
					.addMessage(
							46652,
							parms,
							ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
			errorCount++;
		}

		// Check Relief
		ParamRange reliefQuantity = getRelief();
		if (!reliefQuantity.isDefined())
		{
			messageLog
					.addMessage(
							46653,
							parms,
							ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		else if (reliefQuantity.getValueType() != 0)
		{
			messageLog
					.addMessage(
							46654,
							parms,
							ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		
		

		// Check Erosion Threshold
		ParamRange erosionThreshold = getFlowRateThreshold();
		if (!erosionThreshold.isDefined())
		{
			basin.addMessage(
					46657,
					parms,
					ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		else if (erosionThreshold.getValueType() != 0)
		{
			basin
					.addMessage(
							46658,
							parms,
							ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
			errorCount++;
		}
		else if (erosionThreshold.getValue().value() < .03)
		{
			basin
					.addMessage(
							46658,
							parms,
							ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
			errorCount++;
		}

		return errorCount;
	}

	@Override
	public void initSeries()
	{
		super.initSeries();

		// calculateErosionRate reads these cached values for every event, so initSeries must run
		// before getStepCount.
		this.totalBurnAreaValue = this.totalBurnArea.getQuantity().getComputeValue().value();
		this.reliefValue = this.relief.getQuantity().getComputeValue().value();
	}

	// Intentionally does nothing for this model.
	@Override
	public void setActive(boolean isActive)
	{
	}

	@Override
	public int getStepCount()
	{
		int stepCount = 0;
		// determine which events to use
		Subbasin2 basinModel = getBasin();
		// findEvents selects the events using the flow rate threshold. An empty list only raises a
		// note, and the loop and computeLoadsFromRecords still run with no events.
		List<hms.model.basin.sediment.HydrographEvent> eventList = HydrographEvent
				.findEvents(basinModel, getFlowRateThreshold());

		if (eventList.size() == 0)
		{
			Object[] parameters =
			{ basinModel.getName() };
			ErrorProcessor.notifyError(46655, parameters, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
		}

		// compute a load for each event
		for (HydrographEvent record : eventList)
		{
			// Every event's peakLoad is filled in before the whole list is handed on.
			record.peakLoad = calculateErosionRate(record);
		}

		computeLoadsFromRecords(eventList);

		return stepCount;
	}

	private double calculateErosionRate(HydrographEvent eventRecord)
	{
		// The load is the exponential of 4.22 + 0.39·sqrt(peakMean15) + 0.36·ln(area) +
		// 0.13·sqrt(relief). For example, peakMean15 16, area 1 and relief 100 give 4.22 + 1.56 +
		// 0 + 1.3 = 7.08, and exp(7.08) is about 1188.
		return Math.exp(4.22 + 0.39 * Math.sqrt(eventRecord.peakMean15)
				+ 0.36 * Math.log(this.totalBurnAreaValue) + 0.13
				* Math.sqrt(this.reliefValue));
	}

	@Override
	public void reset()
	{
		// Accumulated totals are discarded by replacing the object.
		this.totals = new SedimentTotals();
	}

	@Override
	public synchronized void writeSummary(PrintWriter pw)
	{
		super.writeSummary(pw);
		// Only defined values are printed, each as its internal name followed by the value
		// formatted with 2. The gradation curve is not written.
		writeParameter(pw, getCurrentValue());
		writeParameter(pw, getRelief());
		writeParameter(pw, getBurnArea());
		writeParameter(pw, getFlowRateThreshold());

		pw.println("     End Erosion:");
	}

	private void writeParameter(PrintWriter pw, ParamRange qval)
	{
		if (qval.isDefined())
		{
			pw.println("     " + qval.getParameterKey().getInternalName() + ": "
					+ qval.formatValue(2));
		}
	}

	@Override
	public void loadProperties(List<PropertyEntry> properties)
	{
		super.loadProperties(properties);
		
		// One ParamRange is reused as the parser for every numeric record. Each parsed value is
		// handed on through toHecDouble before the next record overwrites it.
		ParamRange q = new ParamRange();

		for (PropertyEntry rec : properties)
		{
			// Records already marked processed, for example by super.loadProperties, are skipped,
			// so each record is applied at most once here.
			if (rec.processed)
			{
				continue;
			}

			// fromName ignores case. Unknown names give UNDEFINED, and those records stay
			// unprocessed.
			DebrisFlowParameterType pval = DebrisFlowParameterType
					.fromName(rec.name);

			// A "GradationCurveName" record is passed to applyString, as other curve names are.
			switch(pval)
			{
			case UNDEFINED:
				break;
			case GRADATION_CURVE:
				rec.processed = true;
				applyString(this.gradationCurve, rec.value);
				break;
			case CONCENTRATION_EXPONENT:
				rec.processed = true;
				q.parse(rec.value, 2);
				setConcentrationExponentValue(q.toHecDouble());
				break;
			case RELIEF:
				rec.processed = true;
				q.parse(rec.value, 2);
				setReliefValue(q.toHecDouble());
				break;
			case TOTAL_BURN_AREA:
				rec.processed = true;
				q.parse(rec.value, 2);
				setTotalBurnAreaValue(q.toHecDouble());
				break;
			case FLOW_RATE_THRESHOLD:
				rec.processed = true;
				q.parse(rec.value, 2);
				setFlowRateThresholdValue(q.toHecDouble());
				break;
			default:
				throw new IllegalArgumentException("Unknown parameter type: "
						+ pval);
			}

			if (!rec.processed)
			{
				// An unprocessed record named EndErosion is marked processed and ends the scan, so
				// records after it are not examined here.
				if (rec.name.equalsIgnoreCase("EndErosion"))
				{
					rec.processed = true;
					break;
				}
			}
		}
	}

	@Override
	public synchronized ParamRange getBurnArea()
	{
		// Returns a new ParamRange built from the quantity, not the Attribute2 itself; getRelief,
		// getFlowRateThreshold and getCurrentValue do the same.
		return new ParamRange(this.totalBurnArea.getQuantity());
	}

	@Override
	public synchronized int setBurnArea(String text)
	{
		return assignString(this.totalBurnArea, text);
	}

	private synchronized void setTotalBurnAreaValue(HecDouble areaVal)
	{
		assignValue(this.totalBurnArea, areaVal);
	}

	@Override
	public synchronized ParamRange getRelief()
	{
		return new ParamRange(this.relief.getQuantity());
	}

	@Override
	public synchronized int setRelief(String text)
	{
		return assignString(this.relief, text);
	}

	private synchronized void setReliefValue(HecDouble reliefVal)
	{
		assignValue(this.relief, reliefVal);
	}

	public synchronized ParamRange getFlowRateThreshold()
	{
		return new ParamRange(this.flowRateThreshold.getQuantity());
	}

	public synchronized int setFlowRateThresholdText(String inText)
	{
		return assignString(this.flowRateThreshold, inText);
	}

	private synchronized void setFlowRateThresholdValue(HecDouble val)
	{
		assignValue(this.flowRateThreshold, val);
	}

	// Override these calls from the base class to get the current
	// sediment parameter value.
	@Override
	public synchronized ParamRange getCurrentValue()
	{
		return new ParamRange(this.concentrationExponent.getQuantity());
	}

	public synchronized int setConcentrationExponentText(String inText)
	{
		return assignString(this.concentrationExponent, inText);
	}

	private synchronized void setConcentrationExponentValue(HecDouble val)
	{
		assignValue(this.concentrationExponent, val);
	}

	// Notifies listeners of a change to the given parameter.
	@Override
	protected void onModelChanged(Parameter2<?> parameter)
	{
		// Keys of another type return before notifyPrepare is called, while a value that is not a
		// ParamRange returns after it.
		if (!(parameter.getKey() instanceof DebrisFlowParameterType))
		{
			// this should never happen
			return;
		}

		DebrisFlowParameterType parmType = (DebrisFlowParameterType) parameter
				.getKey();
		super.notifyPrepare();

		if (!(parameter.getValue() instanceof ParamRange))
		{
			// this should never happen
			return;
		}

		final ParamRange qval = (ParamRange) parameter.getValue();

		// Relief and total burn area changes go only to the erosion
		// parameter listeners.
		switch (parmType)
		{
		case CONCENTRATION_EXPONENT:
			notifyBeforeUpdate(qval);
			break;
		case FLOW_RATE_THRESHOLD:
			notifyAfterUpdate(qval);
			break;
		default:
			// Listeners come from copyListeners, and only ErosionParameterListener instances are
			// called. GRADATION_CURVE also lands in this branch but matches neither inner case, so
			// no listener is told.
			final DebrisFlowParameterType aType = parmType;
			copyListeners().stream()
					.filter(ErosionParameterListener.class::isInstance)
					.map(ErosionParameterListener.class::cast)
					.forEach(listener ->
			{
				switch (aType)
				{
				case RELIEF:
					listener.onReliefChanged(qval);
					break;
				case TOTAL_BURN_AREA:
					listener.onTotalBurnAreaChanged(qval);
					break;
				default:
					break;
				}
			});
			break;
		}
	}

	@Override
	public int applyString(Parameter2<?> parameter, String text)
	{
		// Gradation curve parameters are set by name.
		if (parameter.getKey() == DebrisFlowParameterType.GRADATION_CURVE)
		{
			recordNote(text);
			return 1;
		}

		return applyDouble(parameter, new HecDouble(text));
	}

	@Override
	public int applyDouble(Parameter2<?> parameter, HecDouble value)
	{
		// Returns 1 for each of the four numeric parameters. GRADATION_CURVE and UNDEFINED keys
		// throw IllegalArgumentException, so curve names must come through applyString.
		int successCt = 0;

		if (!(parameter.getKey() instanceof DebrisFlowParameterType))
		{
			// this should never happen
			return 0;
		}

		final DebrisFlowParameterType parmType = (DebrisFlowParameterType) parameter
				.getKey();

		switch (parmType)
		{
		case CONCENTRATION_EXPONENT:
			setConcentrationExponentValue(value);
			successCt++;
			break;
		case RELIEF:
			setReliefValue(value);
			successCt++;
			break;
		case TOTAL_BURN_AREA:
			setTotalBurnAreaValue(value);
			successCt++;
			break;
		case FLOW_RATE_THRESHOLD:
			setFlowRateThresholdValue(value);
			successCt++;
			break;
		default:
			throw new IllegalArgumentException("parameter type = " + parmType);
		}

		return successCt;
	}

	@Override
	public ParamRange resolve(Parameter2<?> parameter)
	{
		if (!(parameter.getKey() instanceof DebrisFlowParameterType))
		{
			// this should never happen
			return new ParamRange();
		}

		// Only the four numeric parameters resolve, each through its getter. A GRADATION_CURVE or
		// UNDEFINED key throws IllegalArgumentException.
		ParamRange qval = new ParamRange();
		DebrisFlowParameterType parmType = (DebrisFlowParameterType) parameter
				.getKey();

		switch (parmType)
		{
		case CONCENTRATION_EXPONENT:
			qval = getCurrentValue();
			break;
		case RELIEF:
			qval = getRelief();
			break;
		case TOTAL_BURN_AREA:
			qval = getBurnArea();
			break;
		case FLOW_RATE_THRESHOLD:
			qval = getFlowRateThreshold();
			break;
		default:
			throw new IllegalArgumentException("parameter type = " + parmType);
		}

		return qval;
	}

	// Returns this model for its own parameters, otherwise null.
	@Override
	public Model createChild(Attribute2 parameter)
	{
		UsgsEmergencyAssessmentDebrisFlow retval = null;

		if (parameter.getKey() instanceof DebrisFlowParameterType)
		{
			retval = this;
		}

		return retval;
	}

	@Override
	public List<Parameter2<?>> listModels()
	{
		// Each entry is a new parameter built from the current one, in the same order as
		// defaultParameters.
		List<Parameter2<?>> list = new ArrayList<Parameter2<?>>();

		list.add(new Attribute2(this.concentrationExponent));
		list.add(new Attribute2(this.flowRateThreshold));
		list.add(new Attribute2(this.relief));
		list.add(new Attribute2(this.totalBurnArea));
		list.add(new CurveParameter(this.gradationCurve));

		return list;
	}

	public static Parameter2<?> createParameter(String parmName, int digits)
	{
		Parameter2<?> retval = null;

		// Names are compared ignoring case, and the first match wins. Attributes get the requested
		// digits, while the curve copy ignores them. If no name matches, IllegalArgumentException
		// is thrown.
		for (Parameter2<?> parm : defaultParameters)
		{
			if (parm.getName().equalsIgnoreCase(parmName))
			{
				if (parm instanceof Attribute2)
				{
					retval = new Attribute2((Attribute2) parm, digits);
				}
				else if (parm instanceof CurveParameter)
				{
					retval = new CurveParameter((CurveParameter) parm);
				}

				break;
			}

		}

		if (retval == null)
		{
			throw new IllegalArgumentException(parmName
					+ " is not a valid UsgsEmergencyAssessmentDebrisFlow parameter");
		}

		return retval;
	}
}
