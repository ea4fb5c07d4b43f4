package hms.model.basin.kwave;

import hec.heclib.util.HecDouble;

import hms.Dimension2;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParamRange;
import hms.util.PropertyEntry;
import hms.model.Attribute2;
import hms.model.Parameter2;
import hms.model.basin.CrossSectionShape;
import hms.model.basin.RouteMethod;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Class which implements the HEC-HMS Kinematic Wave Channel.
 */
public class KWaveChannel extends BasinChannel
{
	/**
	 * Parameter quantity used to define the length of the channel.
	 */
	static private final Attribute2 lengthTemplate = new Attribute2(KWaveParameter.LENGTH,
		new ParamRange(10., 200000., 4, Dimension2.LENGTH_MEDIUM, "M", "FT"));

	/**
	 * Parameter quantity used to define the energy slope of the channel.
	 */
	static private final Attribute2 energySlopeTemplate = new Attribute2(KWaveParameter.ENERGY_SLOPE,
		new ParamRange(1.E-05, .8, 4, Dimension2.NON_DIMENSIONAL, "M/M", "FT/FT"));

	/**
	 * Parameter quantity used to define the width of the channel.
	 */
	static private final Attribute2 widthTemplate = new Attribute2(KWaveParameter.WIDTH,
		new ParamRange(0., 10000., 4, Dimension2.LENGTH_MEDIUM, "M", "FT"));

	/**
	 * Parameter quantity used to define the slope of the sides of the channel.
	 */
	static private final Attribute2 sideSlopeTemplate = new Attribute2(KWaveParameter.SIDE_SLOPE,
		new ParamRange(0., 10000., 4, Dimension2.NON_DIMENSIONAL, "xH:1V", "xH:1V"));

	/**
	 * Parameter quantity used to define the surface roughness of the channel.
	 */
	static private final Attribute2 manningsNTemplate = new Attribute2(KWaveParameter.MANNINGS_N,
		new ParamRange(1.E-04, 1., 4, Dimension2.NON_DIMENSIONAL, "", ""));

	/**
	 * Parameter quantity used to define the number of sub-reaches in the channel.
	 */
	static private final Attribute2 numberStepsTemplate = new Attribute2(KWaveParameter.NUMBER_STEPS,
		new ParamRange(1., 100., 0, Dimension2.NON_DIMENSIONAL, "", ""));

	/**
	 * The shape of the kinematic wave channel.
	 */
	private CrossSectionShape shape;

	/**
	 * The parameter which defines the bottom width of the kinematic wave channel.
	 */
	private Attribute2 widthParam;

	/**
	 * The parameter which defines the slope of the sides of the kinematic wave channel.
	 */
	private Attribute2 sideSlopeParam;

	/**
	 * The parameter which defines the number of sub-reaches in the kinematic wave channel.
	 */
	private Attribute2 numberStepsParam;

	/**
	 * The bottom width value extracted from the width parameter.
	 */
	private double bottomWidth;

	/**
	 * The side slope value extracted from the side slope parameter.
	 */
	private double sideSlope;

	/**
	 * Flow to celerity coefficient.
	 */
	private double coefficient;

	/**
	 * Flow to celerity exponent.
	 */
	private double exponent;

	/**
	 * Flag indicating whether the coefficients should be updated.
	 */
	private boolean updateNeeded = true;

	/**
	 * Static collection of all kinematic wave channel parameter templates.
	 */
	private static List<Parameter2<?>> templates = new ArrayList<Parameter2<?>>();

	/**
	 * Static code block to populate the collection of kinematic wave channel parameter templates.
	 */
	static
	{
		// findParameter searches these templates in this order and returns the first one whose
		// name matches.
		templates.add(lengthTemplate);
		templates.add(energySlopeTemplate);
		templates.add(manningsNTemplate);
		templates.add(numberStepsTemplate);
		templates.add(sideSlopeTemplate);
		templates.add(widthTemplate);
	}

	/**
	 * Public constructor used to copy an existing kinematic wave channel.
	 * @param listener the sort elements listener.
	 * @param channel the existing kinematic wave channel.
	 */
	public KWaveChannel(SortElementsListener listener, KWaveChannel channel)
	{
		// Width, side slope and step count get new Attribute2 objects built from the source
		// channel. The cached bottomWidth, sideSlope and coefficients are not copied: updateNeeded
		// starts true, and the dimensions stay 0 until validate() or refreshDimensions() runs.
		super(listener, channel);
		shape = channel.getShape();
		widthParam = new Attribute2(channel.getWidthParam());
		sideSlopeParam = new Attribute2(channel.getSideSlopeParam());
		this.numberStepsParam = new Attribute2(channel.getNumberStepsParam());
	}

	/**
	 * Public constructor used to create a new kinematic wave channel.
	 * @param listener the sort elements listener, which also provides the unit system.
	 * @param channel an existing channel used to initialize the new channel, or null.
	 */
	public KWaveChannel(SortElementsListener listener, BasinChannel channel)
	{
		// listener must not be null, because its unit system sets the units of every new
		// parameter. A non-null channel supplies only length, energy slope and Manning's n. Shape,
		// width, side slope and step count keep the defaults from initialize().
		super(listener, channel);
		int unitSystem = listener.getUnitSystem();
		initialize(unitSystem);
		if (channel != null)
		{
			lengthParam.setValue(channel.getLengthValue());
			energySlopeParam.setValue(channel.getEnergySlopeValue());
			manningsNParam.setValue(channel.getManningsNValue());
		}
	}

	/**
	 * Method to initialize the attributes describing a kinematic wave channel.
	 */
	private void initialize(int unitSystem)
	{
		// A new channel starts as a trapezoid with two sub-reaches. Every other parameter starts
		// from its template in the requested unit system.
		shape = CrossSectionShape.TRAPEZOID;
		lengthParam = new Attribute2(lengthTemplate, unitSystem);
		energySlopeParam = new Attribute2(energySlopeTemplate, unitSystem);
		widthParam = new Attribute2(widthTemplate, unitSystem);
		sideSlopeParam = new Attribute2(sideSlopeTemplate, unitSystem);
		manningsNParam = new Attribute2(manningsNTemplate, unitSystem);
		numberStepsParam = new Attribute2(numberStepsTemplate, unitSystem);
		numberStepsParam.setDefaultValue("2");
	}

	/**
	 * Method to compute and save the flow to celerity coefficients.
	 */
	private void computeCoefficients()
	{
		// Fits Q = coefficient * A^exponent for the current shape. Width and side slope are read
		// from the parameters, not from the bottomWidth and sideSlope fields, so the fit does not
		// depend on validate() having run.
		double coefficient;
		double exponent;
		CrossSectionShape shape = getShape();
		double mannings = getManningsNQuantity().getHecDouble().value();
		double slope = getEnergySlope().getHecDouble().value();
		if (shape.equals(CrossSectionShape.CIRCULAR))
		{
			exponent = 5. / 4.;
			double diameter = getWidth().getHecDouble().value();
			coefficient = 0.503 / mannings * Math.pow(diameter, 1. / 6.) * Math.sqrt(slope);
		}
		else if (shape.equals(CrossSectionShape.TRIANGLE))
		{
			exponent = 4. / 3.;
			double diameter = 1. / 3.;
			double side = getSideSlope().getHecDouble().value();
			coefficient = 0.63 / mannings * Math.pow((side / (1. + side * side)), diameter) * Math.sqrt(slope);
		}
		else if (shape.equals(CrossSectionShape.DEEP))
		{
			exponent = 4. / 3.;
			// For the deep shape, width does not enter the coefficient.
			coefficient = 0.48 / mannings * Math.sqrt(slope);
		}
		else if (shape.equals(CrossSectionShape.RECTANGLE))
		{
			// Q = (1/n) * width^(-2/3) * A^(5/3) * sqrt(S), with hydraulic radius taken as A /
			// width. Example: width 10, n 0.05, slope 0.001 give 20 * 0.2154 * 0.03162, about
			// 0.136. A zero width makes the coefficient infinite.
			exponent = 5. / 3.;
			double width = getWidth().getHecDouble().value();
			coefficient = 1. / mannings * Math.pow(width, -2. / 3.) * Math.sqrt(slope);
		}
		else
		{
			// fit the exponent and coefficient between two reference depths
			double tempDepthMin = getUnitSystem() == 1 ? .15 / .3048 : .15;
			// A^(5/3) / P^(2/3) is evaluated at depths 0.15 and 1.5 M (0.49 and 4.92 FT). The
			// exponent is the slope of the line through those two points on log-log axes, and the
			// coefficient makes the curve pass through the deeper point. Other depths are
			// extrapolated from this power law.
			double tempDepthMax = getUnitSystem() == 1 ? 1.5 / .3048 : 1.5;
			double sideSlope = getSideSlope().getHecDouble().value();
			// Wetted side length per unit depth, 2 * sqrt(1 + z^2). For side slope 1 it is 2.828.
			double solution = 2. * Math.sqrt(1. + sideSlope * sideSlope);
			double width = getWidth().getHecDouble().value();
			// Example: width 10 and side slope 1 give areas 1.5225 at the shallow depth and 17.25
			// at the deep one.
			double areaMin = tempDepthMin * (width + sideSlope * tempDepthMin);
			double areaMax = tempDepthMax * (width + sideSlope * tempDepthMax);
			double predin = 5. / 3.;
			// predioin becomes P^(-2/3) and predin becomes A^(5/3), so predln is A^(5/3) / P^(2/3)
			// at the shallow depth. The same steps repeat below for the deep depth.
			double predioin = 1. / (width + tempDepthMin * solution);
			predioin = Math.pow(predioin, (predin - 1));
			predin = Math.pow(areaMin, predin);
			double predln = predin * predioin;
			predin = 5. / 3.;
			predioin = 1. / (width + tempDepthMax * solution);
			predioin = Math.pow(predioin, (predin - 1));
			predin = Math.pow(areaMax, predin);
			double predlx = predin * predioin;
			exponent = (Math.log(predlx) - Math.log(predln)) / (Math.log(areaMax) - Math.log(areaMin));
			coefficient = 1. / mannings * (predlx / Math.pow(areaMax, exponent)) * Math.sqrt(slope);
		}
		
		// Clearing the flag makes later reads reuse these values. Nothing in this class sets it
		// back to true, so a caller that changes shape or parameters must call
		// setUpdateNeeded(true) to get a refit.
		if (getUnitSystem() == 1)
		{
			// Manning's equation in feet and seconds: Q = 1.486 / n * A * R^(2/3) * sqrt(S).
			coefficient *= 1.486;
		}
		this.setCoefficient(coefficient);
		this.setExponent(exponent);
		this.setUpdateNeeded(false);
	}

	/**
	 * Method to return the celerity coefficient.
	 */
	private double getCoefficient()
	{
		// The first read after the flag is set refits both coefficient and exponent.
		if (isUpdateNeeded())
		{
			computeCoefficients();
		}
		return coefficient;
	}

	/**
	 * Method to set the celerity coefficient.
	 */
	private void setCoefficient(double coefficient)
	{
		this.coefficient = coefficient;
	}

	/**
	 * Method to return the celerity exponent.
	 */
	private double getExponent()
	{
		if (isUpdateNeeded())
		{
			computeCoefficients();
		}
		return exponent;
	}

	/**
	 * Method to set the celerity exponent.
	 */
	private void setExponent(double exponent)
	{
		this.exponent = exponent;
	}

	/**
	 * Method to determine whether to recompute and store the flow to celerity coefficients.
	 */
	private boolean isUpdateNeeded()
	{
		return updateNeeded;
	}

	/**
	 * Method to set the flag which indicates recomputation of the celerity coefficients is needed.
	 */
	protected void setUpdateNeeded(boolean update)
	{
		updateNeeded = update;
	}

	/**
	 * Method to calculate the cross-sectional area for a given depth in the kinematic wave channel.
	 * @param depth the depth in the kinematic wave channel.
	 * @return the calculated area.
	 */
	@Override
	public double flowArea(double depth)
	{
		// Uses the cached bottomWidth and sideSlope, which only validate() and refreshDimensions()
		// fill. Before either runs, both are 0. A depth of zero or less, or an unrecognised shape,
		// gives area 0.
		double area = 0.;
		double angle;
		if (depth > 0.)
		{
			// area depends upon the channel's shape
			CrossSectionShape shape = getShape();
			if (shape.equals(CrossSectionShape.CIRCULAR))
			{
				double radius = bottomWidth / 2.;
				// For the circular shape bottomWidth is the diameter, and angle is the central
				// angle of the dry segment. A depth equal to the radius gives angle pi and area
				// pi*r^2/2. A depth above the diameter pushes the acos argument past 1, which
				// gives NaN and is treated as a full section.
				angle = 2. * Math.acos((depth - radius) / radius);
				if (Double.isNaN(angle))
				{
					// maximum area for circular channel
					area = Math.PI * radius * radius;
				}
				else
				{
					// area of circular segment
					area = radius * radius * (Math.PI - (.5 * (angle - Math.sin(angle))));
				}
			}
			else if (shape.equals(CrossSectionShape.RECTANGLE) || shape.equals(CrossSectionShape.DEEP))
			{
				// simple rectangular channel
				area = depth * bottomWidth;
			}
			else if (shape.equals(CrossSectionShape.TRIANGLE))
			{
				// simple triangular channel
				area = depth * (sideSlope * depth);
			}
			else if (shape.equals(CrossSectionShape.TRAPEZOID))
			{
				// simple trapezoidal channel
				area = depth * (bottomWidth + (sideSlope * depth));
			}
		}
		return area;
	}

	/**
	  * Method to calculate the kinematic wave celerity for a given depth in the kinematic wave channel.
	  * @param depth the depth in the kinematic wave channel.
	 * @return the calculated celerity.
	  */
	@Override
	public double celerity(double depth)
	{
		double celerity = 0.;
		if (depth > 0.)
		{
			double coef = getCoefficient();
			double expon = getExponent();
			// dQ/dA of Q = coefficient * A^exponent. Example: coefficient 0.136, exponent 5/3 and
			// area 10 give 0.136 * 1.667 * 4.642, about 1.05.
			celerity = coef * expon * Math.pow(flowArea(depth), expon - 1.);
		}
		return celerity;
	}

	/**
	 * Method to return the routing type, which is Kinematic Wave.
	 * @return the kinematic wave solver method.
	 */
	@Override
	public RoutingType getRoutingType()
	{
		return RoutingType.KINEMATIC_WAVE;
	}

	/**
	 * Method to calculate the depth of flow for a given flow rate in the kinematic wave channel.
	 * @param flow the flow rate in the kinematic wave channel.
	 * @return the calculated depth of flow.
	 */
	@Override
	public double depthForFlow(double flow)
	{
		double depth = 0.;
		if (flow > 0.)
		{
			// Inverts Q = coefficient * A^exponent for area, then converts area to depth by shape.
			// A flow of zero or less returns depth 0.
			double area = Math.pow((flow/getCoefficient()), (1. / getExponent()));
			CrossSectionShape shape = getShape();
			if (shape.equals(CrossSectionShape.CIRCULAR))
			{
				// depth to area for a circular channel is difficult to invert analytically,
				// so iterate with the secant method starting from zero and the diameter.
				double start, end;
				int k;
				start = 0.;
				end = bottomWidth;
				// flowArea(0) is 0, so the residual at the lower starting point is just -area.
				double fxold = -area;
				double hold = start;
				double hnew = 0.;
				double fxforw = flowArea(end) - area;
				for (k = 0; k < maxIterations; k++)
				{
					// Secant step. Equal nonzero residuals at the two points give an infinite
					// step, which is taken as a full pipe.
					hnew = end - (fxforw/(fxforw-fxold)) * (end-hold);
					if (Double.isInfinite(hnew))
					{
						hnew = bottomWidth;
						break;
					}
					double fxnew = flowArea(hnew) - area;
					// Converges when the area residual drops below 0.0001. Otherwise the loop
					// stops after maxIterations and keeps the last estimate.
					if (Math.abs(fxnew) < 0.0001)
					{
						break;
					}
					// re-set parameters so we can iterate again
					hold = end;
					fxold = fxforw;
					fxforw = fxnew;
					end = hnew;
				}
				depth = hnew;
			}
			else if (shape.equals(CrossSectionShape.RECTANGLE) || shape.equals(CrossSectionShape.DEEP))
			{
				// A zero bottom width leaves depth 0 instead of dividing by zero.
				if (bottomWidth > 0.)
				{
					 depth = area/bottomWidth;
				}
			}
			else if (shape.equals(CrossSectionShape.TRIANGLE))
			{
				// A zero side slope leaves depth 0 instead of dividing by zero.
				if (sideSlope > 0.)
				{
					depth = Math.sqrt((area/sideSlope));
				}
			}
			else if (shape.equals(CrossSectionShape.TRAPEZOID))
			{
				// depth depends on a, b, and Y for trapezoidal channel.
				// Using the quadratic formula and only the positive root since
				// all variables should always be positive
				if (sideSlope > 0.)
				{
					// Example: b 10, z 1 and A 17.25 give sqrt(100 + 69) = 13 and depth (13 - 10)
					// / 2 = 1.5.
					double temp = Math.sqrt((bottomWidth*bottomWidth) + (4. * sideSlope * area));
					depth = (-bottomWidth + temp) / (2. * sideSlope);
				}
				else if (bottomWidth > 0.)
				{
					// With vertical sides the trapezoid reduces to a rectangle.
					depth = area/bottomWidth;
				}
			}
		}
		return depth;
	}

	/**
	 * Method to compute the top width of the kinematic wave channel.
	 * @param depth the depth of flow in the kinematic wave channel.
	 * @return the top width of the kinematic wave channel.
	 */
	@Override
	public double topWidth(double depth)
	{
		double top = 0.;
		if (depth > 0.)
		{
			CrossSectionShape shape = getShape();
			if (shape.equals(CrossSectionShape.CIRCULAR))
			{
				// Chord of a circle with diameter D at depth y, 2 * sqrt(D*y - y^2). At y = D/2 it
				// equals D.
				top = 2. * Math.sqrt((bottomWidth * depth) - (depth * depth));
			}
			else if (shape.equals(CrossSectionShape.RECTANGLE) || shape.equals(CrossSectionShape.DEEP))
			{
				top = bottomWidth;
			}
			else if (shape.equals(CrossSectionShape.TRIANGLE))
			{
				top = 2. * sideSlope * depth;
			}
			else if (shape.equals(CrossSectionShape.TRAPEZOID))
			{
				top = bottomWidth + (2. * sideSlope * depth);
			}
		}
		return top;
	}

	/**
	 * Method to compute the derivative of the kinematic wave channel area with respect to depth.
	 * @param depth the depth of flow in the kinematic wave channel.
	 * @return the derivative of the cross-sectional area of the kinematic wave channel.
	 */
	@Override
	public double areaDerivative(double depth)
	{
		double derivative = 0;
		if (depth > 0.)
		{
			double coef = getCoefficient();
			double expon = getExponent();
			// coefficient * A^(exponent - 1), which is the celerity divided by the exponent.
			derivative = coef * Math.pow(flowArea(depth), (expon - 1.));
		}
		return derivative;
	}

	/**
	 * Method to compute the wetted perimeter of the kinematic wave channel.
	 * @param depth the depth of flow in the kinematic wave channel.
	 * @return the wetted perimeter of the kinematic wave channel.
	 */
	@Override
	public double wettedPerimeter(double depth)
	{
		double perimeter = 0.;
		if (depth > 0.)
		{
			CrossSectionShape shape = getShape();
			if (shape.equals(CrossSectionShape.CIRCULAR))
			{
				if (depth < bottomWidth)
				{
					double radius = bottomWidth / 2.;
					// Wetted arc length. At depth equal to the radius it is pi * r, half the
					// circumference. From the full diameter upward the whole circumference is
					// used.
					perimeter = radius * (2 * Math.acos((radius - depth) / radius));
				}
				else
				{
					perimeter = Math.PI * bottomWidth;
				}
			}
			else if (shape.equals(CrossSectionShape.RECTANGLE) || shape.equals(CrossSectionShape.DEEP))
			{
				perimeter = bottomWidth + (2. * depth);
			}
			else if (shape.equals(CrossSectionShape.TRIANGLE))
			{
				perimeter = 2. * depth * Math.sqrt(Math.pow(sideSlope, 2) + 1);
			}
			else if (shape.equals(CrossSectionShape.TRAPEZOID))
			{
				perimeter = bottomWidth + (2. * depth * Math.sqrt(Math.pow(sideSlope, 2) + 1));
			}
		}
		return perimeter;
	}

	/**
	 * Method to set the unit system used for representing unit values.
	 * @param unitSystem the new unit system.
	 */
	@Override
	public synchronized void setUnitSystem (int unitSystem)
	{
		// This class converts the parameters it reaches through its own getters, then the base
		// class converts its own.
		getWidthParam().setUnitSystem(unitSystem);
		getSideSlopeParam().setUnitSystem(unitSystem);
		getManningsParam().setUnitSystem(unitSystem);
		getNumberStepsParam().setUnitSystem(unitSystem);
		super.setUnitSystem(unitSystem);
	}

	/**
	 * Method to validate the parameters describing the kinematic wave channel.
	 * @return the number of validation errors detected.
	 */
	@Override
	public int validate()
	{
		// bottomWidth and sideSlope are refreshed only when their parameter is valid and has no
		// error code. On any error the previous cached value stays. Triangles never refresh
		// bottomWidth here, and deep, circular and rectangular channels never refresh sideSlope.
		int count = super.validate();
		Object routeId[] = new Object[1];
		routeId[0] = (getRoute().getName());

		// first test the Manning's parameter
		ParamRange mannings = getManningsParam().getQuantity();
		if (!mannings.isValid())
		{
			getRoute().reportError(40745, routeId, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			count++;
		}
		else
		{
			if (mannings.getErrorCode() != 0)
			{
				getRoute().reportError(40746, routeId,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				count++;
			}
		}

		// various shapes require values for width
		CrossSectionShape shape = getShape();
		if (shape.equals(CrossSectionShape.CIRCULAR) || shape.equals(CrossSectionShape.RECTANGLE) ||
			shape.equals(CrossSectionShape.DEEP) || shape.equals(CrossSectionShape.TRAPEZOID))
		{
			ParamRange width = getWidthParam().getQuantity();
			if (!width.isValid())
			{
				getRoute().reportError(40747, routeId, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
				count++;
			}
			else
			{
				if (width.getErrorCode() != 0)
				{
					getRoute().reportError(40748, routeId, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
					count++;
				}
				else
				{
					HecDouble bottom = width.getHecDouble();
					bottomWidth = bottom.value();
				}
			}
		}

		// trapezoidal and triangular channels require values for side slope
		if (shape.equals(CrossSectionShape.TRAPEZOID) || shape.equals(CrossSectionShape.TRIANGLE))
		{
			ParamRange side = getSideSlopeParam().getQuantity();
			if (!side.isValid())
			{
				getRoute().reportError(40749, routeId, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
				count++;
			}
			else
			{
				if (side.getErrorCode() != 0)
				{
					getRoute().reportError(40750, routeId, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
					count++;
				}
				else
				{
					HecDouble value = side.getHecDouble();
					sideSlope = value.value();
				}
			}
		}

		// test for undefined shape
		if (!shape.equals(CrossSectionShape.TRAPEZOID) && !shape.equals(CrossSectionShape.DEEP) &&
				!shape.equals(CrossSectionShape.CIRCULAR) && !shape.equals(CrossSectionShape.RECTANGLE) &&
				!shape.equals(CrossSectionShape.TRIANGLE))
		{
			getRoute().reportError(40751, routeId, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			count++;
		}

		// test for invalid number of steps
		int k = getNumberStepsParam().getQuantity().intValue();
		if (k < 1)
		{
			getRoute().reportError(40752, routeId, ErrorLevel.ERROR,
				ErrorDestination.DISPLAYLIST);
			count++;
		}
		return count;
	}

	/**
	 * Method to refresh values derived from the kinematic wave channel's dimension parameters.
	 */
	@Override
	public void refreshDimensions()
	{
		// Unlike validate(), this copies width and side slope for every shape without checking
		// validity.
		super.refreshDimensions();
		bottomWidth = getWidth().getHecDouble().value();
		sideSlope = getSideSlope().getHecDouble().value();
	}

	/**
	 * Method to read extended channel parameters from a list of parameter records.
	 * @param parameters the list of parameter records.
	 */
	@Override
	public void readParameters(List<PropertyEntry> parameters)
	{
		int size = parameters.size();
		PropertyEntry record;
		for (int index = 0; index < size; index++)
		{
            record = parameters.get(index);
            // Records already marked processed are skipped. Each record handled here is marked, so
            // it is not taken twice.
            if (!record.processed)
            {
            	switch (KWaveParameter.fromName(record.name))
            	{
            		case ENERGY_SLOPE:
            			setEnergySlope(Attribute2.parseValue(record.value));
            			record.processed = true;
            			break;
            		case LENGTH:
            			setLength(Attribute2.parseValue(record.value));
            			record.processed = true;
            			break;
            		case MANNINGS_N:
            			setManningsN(Attribute2.parseValue(record.value));
            			record.processed = true;
            			break;
            		case NUMBER_STEPS:
            			setNumberSteps(Attribute2.parseValue(record.value));
            			record.processed = true;
            			break;
            		case SIDE_SLOPE:
            			setSideSlope(Attribute2.parseValue(record.value));
            			record.processed = true;
            			break;
            		case WIDTH:
            			setWidth(Attribute2.parseValue(record.value));
            			record.processed = true;
            			break;
            		default:
            			// do nothing; handled by custom code below
            			break;
            	}
            	// Records the switch leaves unprocessed get these case-insensitive name checks. A
            	// record that matches nothing stays unprocessed.
            	if (!record.processed)
            	{
            		// conditionally process other parameters
            		if (record.name.compareToIgnoreCase("NumberOfIncrements") == 0)
            		{
            			// alternate name for the number of steps
            			record.processed = true;
            			setNumberSteps(Attribute2.parseValue(record.value));
            		}
            		else if (record.name.compareToIgnoreCase("Shape") == 0)
            		{
            			record.processed = true;
            			// The status from setShape is ignored, so unrecognised shape text is not
            			// reported here.
            			setShape(record.value);
            		}
            	}
            }
		}
	}

	/**
	 * Method to write an ASCII summary describing the kinematic wave channel.
	 * @param pw the PrintWriter indicating the output destination.
	 */
	@Override
	public synchronized void printSummary(PrintWriter pw)
	{
		super.printSummary(pw);
		// An unrecognised shape prints no shape line, but the step count still prints.
		if (shape.equals(CrossSectionShape.TRAPEZOID))
		{
			pw.println("     Shape: Trapezoid");
		}
		else if (shape.equals(CrossSectionShape.DEEP))
		{
			pw.println("     Shape: Deep");
		}
		else if (shape.equals(CrossSectionShape.CIRCULAR))
		{
			pw.println("     Shape: Circular");
		}
		else if (shape.equals(CrossSectionShape.TRIANGLE))
		{
			pw.println("     Shape: Triangular");
		}
		else if (shape.equals(CrossSectionShape.RECTANGLE))
		{
			pw.println("     Shape: Rectangular");
		}
		getNumberStepsParam().printSummary(pw);
		if (shape.equals(CrossSectionShape.TRAPEZOID) || shape.equals(CrossSectionShape.DEEP) ||
			shape.equals(CrossSectionShape.RECTANGLE) || shape.equals(CrossSectionShape.CIRCULAR))
		{
			getWidthParam().printSummary(pw);
		}
		if (shape.equals(CrossSectionShape.TRAPEZOID) || shape.equals(CrossSectionShape.TRIANGLE))
		{
			getSideSlopeParam().printSummary(pw);
		}
	}
	/**
	 * Method to return the Manning's n parameter defining the surface roughness of the kinematic wave channel.
	 * @return the Manning's n parameter for the kinematic wave channel.
	 */
	private Attribute2 getManningsParam()
	{
		return manningsNParam;
	}

	/**
	 * Method to return the side slope parameter defining the kinematic wave channel.
	 * @return the side slope parameter for the kinematic wave channel.
	 */
	private Attribute2 getSideSlopeParam()
	{
		return this.sideSlopeParam;
	}

	/**
	 * Method to return the width parameter defining the kinematic wave channel.
	 * @return the width parameter for the kinematic wave channel.
	 */
	private Attribute2 getWidthParam()
	{
		return widthParam;
	}

	/**
	 * Method to return the number of sub-reaches parameter defining the kinematic wave channel.
	 * @return the number of sub-reaches parameter for the kinematic wave channel.
	 */
	private Attribute2 getNumberStepsParam()
	{
		return numberStepsParam;
	}

	/**
	 * Method to return the shape of the kinematic wave channel.
	 * @return the shape of the kinematic wave channel.
	 */
	public CrossSectionShape getShape()
	{
		lock.lock();
		try
		{
			return shape;
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Method to return the length parameter quantity defining the kinematic wave channel.
	 * @return the length parameter quantity defining the kinematic wave channel.
	 */
	public ParamRange getLength()
	{
		lock.lock();
		try
		{
			// Each getter builds a new Quantity instance while holding the lock.
			return new ParamRange(getLengthValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Method to return the energy slope parameter quantity defining the kinematic wave channel.
	 * @return the energy slope parameter quantity defining the kinematic wave channel.
	 */
	public ParamRange getEnergySlope()
	{
		lock.lock();
		try
		{
			return new ParamRange(getEnergySlopeValue());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Method to return the width parameter quantity defining the kinematic wave channel.
	 * @return the width parameter quantity defining the kinematic wave channel.
	 */
	public ParamRange getWidth()
	{
		lock.lock();
		try
		{
			return new ParamRange(getWidthParam().getQuantity());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Method to return the side slope parameter quantity defining the kinematic wave channel.
	 * @return the side slope parameter quantity defining the kinematic wave channel.
	 */
	public ParamRange getSideSlope()
	{
		lock.lock();
		try
		{
			return new ParamRange(getSideSlopeParam().getQuantity());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Method to return the Manning's n parameter quantity defining the kinematic wave channel.
	 * @return the Manning's n parameter quantity defining the kinematic wave channel.
	 */
	public ParamRange getManningsN()
	{
		lock.lock();
		try
		{
			return new ParamRange(getManningsParam().getQuantity());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Method to return the number of sub-reaches parameter quantity defining the kinematic wave channel.
	 * The quantity is returned as a integer in this form:
	 * <PRE>
	 * count = number of sub-reaches
	 * </PRE>
	 * @return the number of sub-reaches parameter quantity defining the kinematic wave channel.
	 */
	public ParamRange getNumberSteps()
	{
		lock.lock();
		try
		{
			return new ParamRange(getNumberStepsParam().getQuantity());
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Method to set the shape of the kinematic wave channel.
	 * @param newShape a String representing the requested shape of the kinematic wave channel.
	 * @return an integer number indicating whether the shape has been set successfully:
	 * <PRE>
	 * = 0: the requested shape was set successfully
	 * =-1: the requested shape could not be identified
	 * </PRE>
	 */
	public synchronized int setShape(String newShape)
	{
		CrossSectionShape oldShape = CrossSectionShape.UNSPECIFIED_SHAPE;
		int result = 0;
		boolean changed = false;
		lock.lock();
		try
		{
			// newShape must not be null. Upper-casing makes all matching case-insensitive.
			newShape = newShape.toUpperCase();
			// An early return when the current shape already matches skips the listener
			// notification in the finally block.
			if (shape.equals(CrossSectionShape.TRAPEZOID) && newShape.indexOf("TRAPEZOID") > -1)
			{
				// there is nothing to do if the input shape is the same as the current shape
				return result;
			}
			if (shape.equals(CrossSectionShape.DEEP) && newShape.indexOf("DEEP") > -1)
			{
				// there is nothing to do if the input shape is the same as the current shape
				return result;
			}
			if (shape.equals(CrossSectionShape.CIRCULAR) && newShape.indexOf("CIRCULAR") > -1)
			{
				// there is nothing to do if the input shape is the same as the current shape
				return result;
			}
			if (shape.equals(CrossSectionShape.RECTANGLE) && newShape.indexOf("RECTANGLE") > -1)
			{
				// there is nothing to do if the input shape is the same as the current shape
				return result;
			}
			if (shape.equals(CrossSectionShape.TRIANGLE) && newShape.indexOf("TRIANGLE") > -1)
			{
				// there is nothing to do if the input shape is the same as the current shape
				return result;
			}
	
			// parse the shape from the input string
			result = 0;
			// The first substring match in this order decides the shape, so text containing both
			// TRAP and TRI yields a trapezoid.
			if (newShape.indexOf("TRAP") > -1)
			{
				shape = CrossSectionShape.TRAPEZOID;
			}
			else if (newShape.indexOf("DEEP") > -1)
			{
				shape = CrossSectionShape.DEEP;
			}
			else if (newShape.indexOf("CIR") > -1)
			{
				shape = CrossSectionShape.CIRCULAR;
			}
			else if (newShape.indexOf("RECT") > -1)
			{
				shape = CrossSectionShape.RECTANGLE;
			}
			else if (newShape.indexOf("TRI") > -1)
			{
				shape = CrossSectionShape.TRIANGLE;
			}
			else
			{
				result = -1;
			}
			
			// remember the current shape so observers can be notified after unlocking
			oldShape = shape;
			changed = true;
			return result;
		}
		finally
		{
			// The lock is released before applyShape runs, so route listeners are notified without
			// holding it.
			lock.unlock();
			
			// call the applyShape() method to notify observers of the shape
			if (changed)
			{
				applyShape(oldShape);
			}
		}
	}

	/**
	 * Method to set the width of the kinematic wave channel.
	 * @param value the width of the kinematic wave channel, represented as a quantity with measurement units.
	 * @return the status code from applying the value.
	 */
	public int setWidth(String value)
	{
		lock.lock();
		try
		{
			// The String and HecDouble setters differ only in the value type passed on, and they
			// return its status unchanged.
			return applyParameter(getWidthParam(), value);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Method to set the width of the kinematic wave channel.
	 * @param value the width of the kinematic wave channel, represented as a HecDouble with measurement units.
	 * @return the status code from applying the value.
	 */
	public int setWidth(HecDouble value)
	{
		lock.lock();
		try
		{
			return applyParameter(getWidthParam(), value);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Method to set the side slope of the kinematic wave channel.
	 * @param value the side slope of the kinematic wave channel, represented as a quantity with measurement units.
	 * @return the status code from applying the value.
	 */
	public int setSideSlope(String value)
	{
		lock.lock();
		try
		{
			return applyParameter(getSideSlopeParam(), value);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Method to set the side slope of the kinematic wave channel.
	 * @param value the side slope of the kinematic wave channel, represented as a HecDouble with measurement units.
	 * @return the status code from applying the value.
	 */
	public int setSideSlope(HecDouble value)
	{
		lock.lock();
		try
		{
			return applyParameter(getSideSlopeParam(), value);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Method to set the number of sub-reaches of the kinematic wave channel.
	 * @param value the number of sub-reaches of the kinematic wave channel, represented as a quantity with measurement units.
	 * @return the status code from applying the value.
	 */
	public int setNumberSteps(String value)
	{
		lock.lock();
		try
		{
			return applyParameter(getNumberStepsParam(), value);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Method to set the number of sub-reaches of the kinematic wave channel.
	 * @param value the number of sub-reaches of the kinematic wave channel, represented as a HecDouble with measurement units.
	 * @return the status code from applying the value.
	 */
	public int setNumberSteps(HecDouble value)
	{
		lock.lock();
		try
		{
			return applyParameter(getNumberStepsParam(), value);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Method to apply a new parameter value for the kinematic wave channel.
	 * @param parameter this parameter defines the parameter to apply.
	 */
	@Override
	protected void applyParameter(Parameter2<?> parameter)
	{
		((KinematicWaveRoute)getRoute()).applyParameter(parameter);
	}

	/**
	 * Method to notify listeners of the kinematic wave channel's shape.
	 * @param oldShape the shape held by the kinematic wave channel.
	 */
	private void applyShape(CrossSectionShape oldShape)
	{
		((KinematicWaveRoute)getRoute()).applyShape(oldShape);
	}

	/**
	 * Method to set an attribute of the kinematic wave channel.
	 * @param parameter an instance of ModelParameter with an attribute key
	 * and parameter identifier attribute describing the parameter to be set.
	 * @param value the new parameter value represented as a HecDouble.
	 * @return the number of parameters changed.
	 */
	@Override
	public int setParameterValue(Parameter2<?> parameter, HecDouble value)
	{
		int changed = 0;
		// Keys that are not KWaveParameter return 0. Left and right Manning's n are accepted but
		// count nothing, and any other unlisted constant throws.
		if(parameter.getKey() instanceof KWaveParameter)
		{
			KWaveParameter enumID = (KWaveParameter)parameter.getKey();
			switch(enumID)
			{
				case ENERGY_SLOPE:
					setEnergySlope(value);
					changed++;
					break;
				case LENGTH:
					setLength(value);
					changed++;
					break;
				case MANNINGS_N:
					setManningsN(value);
					changed++;
					break;
				case NUMBER_STEPS:
					setNumberSteps(value);
					changed++;
					break;
				case SIDE_SLOPE:
					setSideSlope(value);
					changed++;
					break;
				case WIDTH:
					setWidth(value);
					changed++;
					break;
				case LEFT_MANNINGS_N:
				case RIGHT_MANNINGS_N:
					// kinematic wave channels do not have left or right Manning's n parameters
					break;
				default:
					throw new IllegalArgumentException("parameter type = " + enumID);
			}
		}
		return changed;
	}

	/**
	 * Method designed to set the units for this model.
	 * @param units indicates the choice of units allowed for this model. 
	 */
	@Override
	protected void setUnits(RouteMethod units)
	{
		// The route method goes on this channel's own parameter objects, not on their keys: the
		// keys are KWaveParameter enum constants shared by every channel.
		lock.lock();
		try
		{	
			// set units for this class
			super.setUnits(units);
			
			// set units for the parameter objects
			sideSlopeParam.setComponent(units);
			widthParam.setComponent(units);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Method to return a Quantity representing a KWaveChannel model parameter.
	 * @param parameter a parameter key for the model parameter to retrieve, expected to be a KWaveParameter.
	 * @return the model parameter as a Quantity, or an empty Quantity if the parameter is not recognized.
	 */
	@Override
	public ParamRange getParameterValue(Parameter2<?> parameter)
	{
		// Unrecognised key types, and left or right Manning's n, return this empty Quantity.
		ParamRange result = new ParamRange();
		if(parameter.getKey() instanceof KWaveParameter)
		{
			KWaveParameter enumID = (KWaveParameter)parameter.getKey();
			switch(enumID)
			{
				case ENERGY_SLOPE:
					result = getEnergySlope();
					break;
				case LENGTH:
					result = getLength();
					break;
				case MANNINGS_N:
					result = getManningsN();
					break;
				case NUMBER_STEPS:
					result = getNumberSteps();
					break;
				case SIDE_SLOPE:
					result = getSideSlope();
					break;
				case WIDTH:
					result = getWidth();
					break;
				case LEFT_MANNINGS_N:
				case RIGHT_MANNINGS_N:
					// kinematic wave channels do not have left or right Manning's n parameters
					break;
				default:
					throw new IllegalArgumentException("parameter type = " + enumID);
			}
		}
		return result;
	}

	/**
	 * Method to get a list of the attributes describing a kinematic wave channel.
	 * @return a list of model parameters.
	 */
	@Override
	public List<Attribute2> getParameters()
	{
		return super.getParameters();
	}

	/**
	 * Method to get a list of all parameters describing a kinematic wave channel,
	 * including the width and side slope parameters.
	 * @return a list of model parameters.
	 */
	@Override
	public List<Parameter2<?>> getAllParameters()
	{
		// Width and side slope are appended to the list the base class returned.
		List<Parameter2<?>> list = super.getAllParameters();
		list.add(getWidthParam());
		list.add(getSideSlopeParam());
		return list;
	}

	/**
	 * Method to get a list of the attributes describing a kinematic wave channel itself.
	 * @return a list of model parameters.
	 */
	@Override
	public List<Attribute2> getOwnParameters()
	{
		return super.getOwnParameters();
	}

	/**
	 * Method used to obtain a parameter instance representing a particular kinematic wave channel parameter.
	 * @param parameterName a String identifying the particular kinematic wave channel parameter,
	 * such as Length, Energy Slope, etc.
	 * @return the particular model parameter instance.
	 */
	public static Parameter2<?> findParameter(String parameterName)
	{
		// Case-insensitive search. An unknown name throws instead of returning null.
		for (Parameter2<?> param : templates)
		{
			if (param.getName().equalsIgnoreCase(parameterName))
			{
				return param;
			}
		}
		throw new IllegalArgumentException(parameterName + " is not a valid KWaveChannel parameter");
	}
}
