package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParamRange;
import hms.model.data.Units;
import hms.util.PropertyEntry;
import hms.model.basin.ReservoirElement;
import hms.model.data.ModelRegistry;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MonthlyEvaporation extends AbstractEvaporation
{
	/**
	 * One rate per calendar month, with index 0 for January.
	 */
	ParamRange[] rates;

	public MonthlyEvaporation(ReservoirElement reservoirElement)
	{
		super(reservoirElement);
		int size = reservoirElement.getSize();
		rates = new ParamRange[12];
		for (int m = 0; m < 12; m++)
			rates[m] = new ParamRange(Units.EVAPORATION_RATE, size);
	}

	public MonthlyEvaporation(MonthlyEvaporation source, ReservoirElement reservoir)
	{
		super(source, reservoir);

		rates = new ParamRange[12];
		for (int i = 0; i < 12; i++)
			rates[i] = new ParamRange(source.rates[i]);
	}

	@Override
	public EvaporationMethod getType()
	{
		return EvaporationMethod.MONTHLY_EVAPORATION;
	}

	@Override
	public int validate()
	{
		int count = 0;
		int ix;
		// check that each month has a valid rate
		int[] months = new int[12];
		// set each element to "has data during simulation == false"
		for (ix = 0; ix < 12; ix++)
			months[ix] = 0;
		int position = 0;
		Project2 pd = getReservoir().getProjectDetails();
		HecTime t = new HecTime(pd.getStartTime());
		int minutes = pd.getIntervalMinutes();
		// The check starts at the end of the first step and then flags the month of each step end.
		// Example: a start at Jan 31 23:00 with a 60-minute interval flags only February.
		t.addMinutes(minutes);
		ix = pd.getStepCount();
		t.addMinutes(0);
		// set each element to "has data during simulation == true"
		// for months covered by the simulation
		while (position < ix)
		{
			months[t.month() - 1] = 1;
			t.addMinutes(minutes);
			position++;
		}
		String[] month = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November"
		 , "December"};
		for (ix = 0; ix < 12; ix++)
		{
			if (months[ix] == 1)
			{
				if (!getRates()[ix].isSet())
				{
					// Each month covered by the simulation that has no rate is reported and
					// counted separately.
					getReservoir().reportError(44380, new Object[] {month[ix], getReservoir().getName()}, ErrorLevel.ERROR,
					 ErrorDestination.DISPLAYLIST);
					count++;
				}
			}
		}
		// have some data for each month in the simulation, check to make
		// sure the data are valid
		String s;
		int i;
		// Rate values are checked only when no month is missing. Months with a nonzero status are
		// listed together in one message.
		if (count == 0)
		{
			s = new String();
			for (ix = 0, i = 0; ix < 12; ix++)
			{
				if (months[ix] == 1 && getRates()[ix].getStatus() != 0)
				{
					if (i > 0)
						s = s.concat(", ");
					s = s.concat(month[ix]);
					i++;
					count++;
				}
			}
			if (i > 0)
				getReservoir().reportError(44381,
				 new Object[] {getReservoir().getName(), Integer.toString(i), s},
				 ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		OutflowType type = getReservoir().getRouteElement().getTableType();
		// Evaporation needs an area table; table types that have no area add one error. Any new
		// table type must be added to this switch, or validate throws.
		switch (type)
		{
			case ELEVATION_AREA:
			case ELEVATION_AREA_OUTFLOW:
			case ELEVATION_STORAGE_AREA:
			case ELEVATION_STORAGE_AREA_OUTFLOW:
			    // Area table, minimum requirement
			    break;
			case ELEVATION_STORAGE:
			case ELEVATION_STORAGE_OUTFLOW:
			case STORAGE_OUTFLOW:
			case UNSPECIFIED_TABLE:
			    getReservoir().reportError(44382, new Object[] {getReservoir().getName()}, ErrorLevel.ERROR,
				 ErrorDestination.DISPLAYLIST);
			    count++;
			    break;
			default:
				throw new IllegalArgumentException("Unknown table type: " + type);
		}
		// Returns the number of errors reported, so 0 means valid.
		return count;
	}

	@Override
	public void setPrecision(int n)
	{
		for (int i = 0; i < rates.length; i++)
			rates[i].setPrecision(n);
	}

	@Override
	public double evaporate(double elevation, double area)
	{
		// find the current month
		int month = getTime().minusSeconds(1).getMonthValue();
		// This is the stored monthly value divided by 1000, spread over the month's days in
		// seconds, times area. Example: 62 in January with area 1000 gives 62/1000/31/86400*1000,
		// about 2.31e-5. February always counts 28 days.
		double result = (rates[month - 1].getStoredValue().value() / 1000.0) / DAYS_PER_MONTH[month - 1] / 86400.0 * area;
		double r = getReservoir().convertOutflow(1.0);
		// If the outflow conversion gives the undefined marker, the whole result becomes
		// undefined.
		if (r == -3.4028234663852886E38)
		{
			result = -3.4028234663852886E38;
		}
		else
		{
			result *= r;
		}
		return result;
	}

	@Override
	public void copyFrom(Evaporation source)
	{
		// A source of any other evaporation type is ignored.
		if (source.getType().equals(EvaporationMethod.MONTHLY_EVAPORATION))
			replaceRates(((MonthlyEvaporation)source).getRates());
	}

	/**
	 * reads up to twelve monthly rates from the parameter records,
	 * stopping at the end of evaporation record
	 */
	@Override
	public void readParameters(List<PropertyEntry> params)
	{
		PropertyEntry param;
		int recCount = params.size();
		int i = 0;
		String name;
		HecDouble[] monthlyRates = new HecDouble[12];
		ParamRange q = new ParamRange();
		for (int rec = 0; rec < recCount; rec++)
		{
			param = params.get(rec);
			if (param.handled)
				continue;
			name = param.name;
			if (name.equalsIgnoreCase("EvaporationRate"))
			{
				if (i < 12)
				{
					q.parse(param.value, 2);
					monthlyRates[i] = new HecDouble(q.toHecDouble());
					i++;
				}
				else
				{
					ErrorProcessor.notifyError(920454, new Object[] {getReservoir().getName()}, ErrorLevel.WARNING,
					 ErrorDestination.DISPLAYLIST);
				}
				param.handled = true;
			}
			else if (name.equalsIgnoreCase("EndEvaporation"))
			{
				param.handled = true;
				break;
			}
		}
		// If fewer than twelve rates are read, only the first months are replaced; the later
		// months keep their old values.
		if (i > 0)
			setRates(monthlyRates, i);
	}

	/**
	 * writes the twelve monthly rates, one per line (none while no rate is set), followed by the end record
	 */
	@Override
	public void writeDetails(PrintWriter writer)
	{
		super.writeDetails(writer);
		boolean set = Arrays.stream(rates).anyMatch(ParamRange::isSet);
		for (int i = 0; set && i < 12; i++)
			writer.println("     Evaporation Rate: " + rates[i].format(2));
		writer.println("     End Evaporation:");
	}

	/**
	 * @return the monthly evaporation rates
	 */
	public synchronized ParamRange[] getRates()
	{
		// Returns the internal array, so changes made through it fire no events.
		return rates;
	}

	/**
	 * sets the monthly rate for one month
	 * @param value the new rate as a String
	 * @param n the month index
	 * @return the status of the parse
	 */
	public synchronized int setRate(String value, int n)
	{
		// Text that matches the current value, ignoring case, returns 0 without an event.
		// Otherwise the event fires even when the parse fails.
		if (rates[n].toString().compareToIgnoreCase(value) == 0)
			return 0;
		int precision = ModelRegistry.getInstance().getPrecision();
		int result = rates[n].parse(value, precision);
		fireRateChanged(rates[n], n);
		return result;
	}

	/**
	 * sets the monthly rates
	 * @param values the HecDouble monthly evaporation rates
	 * @param size the number of monthly rates (at most 12 are used)
	 * @return 0, or the last negative status of setting a rate
	 */
	public synchronized int setRates(HecDouble[] values, int size)
	{
		int i;
		int result;
		for (i = 0, result = 0; i < size; i++)
		{
			if (i >= 12)
				break;
			if (rates[i].toHecDouble().equals(values[i]))
				result++;
		}
		// If every value is unchanged, the method returns 0 with no event. When size is above 12,
		// result can never reach size, so the values are always set.
		if (result == size)
			return 0;
		for (i = 0, result = 0; i < size; i++)
		{
			if (i >= 12)
				break;
			int status = rates[i].setValue(values[i]);
			if (status < 0)
				result = status;
		}
		fireRatesChanged();
		return result;
	}

	/**
	 *
	 * @param that the source monthly rates
	 */
	private void replaceRates(ParamRange[] that)
	{
		int i;
		int result;
		for (i = 0, result = 0; i < that.length; i++)
		{
			if (i >= 12)
				break;
			if (rates[i].toHecDouble().equals(that[i].toHecDouble()))
				result++;
		}
		// If every source rate is already equal, no event fires.
		if (result == that.length)
			return;
		for (i = 0, result = 0; i < that.length; i++)
		{
			if (i >= 12)
				break;
			rates[i].copyFrom(that[i]);
		}
		fireRatesChanged();
	}

	private void fireRatesChanged()
	{
		markChanged();
		List<EvaporationListenerBase> copy;
		synchronized (listeners)
		{
			copy = new ArrayList<>(listeners);
		}
		copy.stream().filter(EvaporationListener.class::isInstance).map(EvaporationListener.class::cast)
		 .forEach(listener -> listener.onRatesChanged());
	}

	/**
	 *
	 * @param rate the Quantity monthly evaporation rate
	 * @param month the month index
	 */
	private void fireRateChanged(ParamRange rate, int month)
	{
		markChanged();
		List<EvaporationListenerBase> copy;
		synchronized (listeners)
		{
			copy = new ArrayList<>(listeners);
		}
		copy.stream().filter(EvaporationListener.class::isInstance).map(EvaporationListener.class::cast)
		 .forEach(listener -> listener.onRateChanged(rate, month));
	}

	private static final double[] DAYS_PER_MONTH =
	{31.0, 28.0, 31.0, 30.0, 31.0, 30.0, 31.0, 31.0, 30.0, 31.0, 30.0, 31.0};
}
