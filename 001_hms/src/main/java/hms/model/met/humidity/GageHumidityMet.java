/*
 * Serves relative humidity measured at point gages: each query finds the met record whose name
 * matches the location's shape name and asks that record's element for its value. updateElements
 * runs initializeRun on the elements whose records pass a start-time gate, and the getters then
 * read from those elements. The single-location humidity getter applies a floor of 1.0. When the
 * model allows fallback, low values are raised to the floor with a warning shown once per message;
 * otherwise the compute is aborted.
 */
package hms.model.met.humidity;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.util.PropertyEntry;
import hms.model.ComputeException;
import hms.model.Locatable;
import hms.model.TimeStep;
import hms.model.basin.BasinComponent;
import hms.model.data.DataSet;
import hms.model.data.GageType;
import hms.model.met.MetKind;
import hms.model.met.MetModel;
import hms.model.met.MetParameter;
import hms.model.met.MetRecord;
import hms.model.met.MetSource;
import hms.model.project.Project2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GageHumidityMet extends PatternRecord implements MetSource {
	/**
	 * Holds the formatted warning texts already shown by this object. Copies start with an empty
	 * set, so a copied method can show the same warnings again.
	 */
	private final Set<String> warnedMessages;

	GageHumidityMet(MetModel model) {
		super(model);
		this.warnedMessages = new HashSet();
	}

	GageHumidityMet(GageHumidityMet other, MetModel model) {
		super(other, model);
		this.warnedMessages = new HashSet();
	}

	@Override
	public ElementType getElementType() {
		return ElementType.GAGE_HUMIDITY;
	}

	@Override
	public boolean isPointBased() {
		return true;
	}

	@Override
	public GageType getGageType() {
		return GageType.HUMIDITY;
	}

	@Override
	public MetParameter getParameter() {
		return MetParameter.RELATIVE_HUMIDITY;
	}

	@Override
	public void setIndex(int index) {
	}

	@Override
	public MetElement createElement(MetRecord record) {
		return new GageHumidityElement(record, this.getElementIndex());
	}

	@Override
	public MetElement copyElement(MetElement original, MetRecord record) {
		return new GageHumidityElement((GageHumidityElement) original, record);
	}

	@Override
	public void updateElements(List<? extends MetRecord> records, String name, Set<MetKind> kinds) {
		Project2 project = this.getProject();
		HecTime startTime = project.getRunStartTime();
		// The whole batch is skipped when the run start is defined and later than the value
		// getLatestStart gives for all records. An undefined start always lets the records
		// through.
		if (!startTime.isDefined() || !startTime.greaterThan(getLatestStart(records))) {
			List single = new ArrayList();
			Iterator iterator = records.iterator();

			while (iterator.hasNext()) {
				MetRecord record = (MetRecord) iterator.next();
				// One reusable single-item list lets the same start-time test run on each record
				// alone, so only records that pass on their own are initialized.
				single.clear();
				single.add(record);
				if (!startTime.isDefined() || !startTime.greaterThan(getLatestStart(single))) {
					GageHumidityElement element = (GageHumidityElement) record.getElement();
					element.initializeRun(project);
					// Yields after each element so other threads can run during a long
					// initialization loop.
					Thread.yield();
				}
			}

		}
	}

	@Override
	public double getValue(Locatable location, TimeStep step) {
		String name = location.getShape().getName();
		// A null result means no record with an element has this name. That case is reported as
		// error 24650, and the compute is then aborted with ComputeException.
		MetElement element = this.lookupEntry(name);
		if (element == null) {
			Object[] args = new Object[]{name};
			this.reportError(24650, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			throw new ComputeException();
		} else {
			return element.getValue(step);
		}
	}

	@Override
	public double[] getValues(Locatable[] locations, TimeStep step) {
		double[] values = new double[locations.length];

		for (int i = 0; i < values.length; ++i) {
			String name = locations[i].getShape().getName();
			MetElement element = this.lookupEntry(name);
			values[i] = Double.NaN;
			// The first location without a record aborts the whole batch, so no partially filled
			// array is ever returned.
			if (element == null) {
				Object[] args = new Object[]{name};
				this.reportError(24650, args, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				throw new ComputeException();
			}

			values[i] = element.getValue(step);
		}

		return values;
	}

	@Override
	public double getRelativeHumidity(Locatable location, TimeStep step) {
		String name = location.getShape().getName();
		MetElement element = this.lookupEntry(name);
		if (element == null) {
			Object[] args = new Object[]{name};
			this.reportError(24650, args, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			throw new ComputeException();
		} else {
			double humidity = element.getRelativeHumidity(step);
			Object[] args = new Object[]{step.getLocalDateTime(), name};
			// Example: an element humidity of 0.4 becomes 1.0 when fallback is allowed. Without
			// fallback, error 22192 is raised and the compute stops. Values of 1.0 or more pass
			// through unchanged.
			if (humidity < 1.0D) {
				// Values below the floor are raised to it when allowed, each distinct warning reported once
				if (this.getModel().isFallbackAllowed()) {
					String message = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 22190, args);
					// The key is the formatted text built from the step time and location name, so
					// this object never reports an identical text twice.
					if (!this.warnedMessages.contains(message)) {
						ErrorProcessor.notifyError(22190, args, ErrorLevel.WARNING,
								ErrorDestination.DISPLAYLIST);
						this.warnedMessages.add(message);
					}

					humidity = 1.0D;
				} else {
					ErrorProcessor.notifyError(22192, args, ErrorLevel.ERROR,
							ErrorDestination.DISPLAYLIST);
					throw new ComputeException();
				}
			}

			return humidity;
		}
	}

	@Override
	public double[] getRelativeHumidities(Locatable[] locations, TimeStep step) {
		double[] values = new double[locations.length];

		for (int i = 0; i < values.length; ++i) {
			String name = locations[i].getShape().getName();
			MetElement element = this.lookupEntry(name);
			values[i] = Double.NaN;
			if (element == null) {
				Object[] args = new Object[]{name};
				this.reportError(24650, args, ErrorLevel.ERROR,
						ErrorDestination.DISPLAYLIST);
				throw new ComputeException();
			}

			// No 1.0 floor or warning applies here; each value comes straight from its element.
			values[i] = element.getRelativeHumidity(step);
		}

		return values;
	}

	/**
	 * Returns null both when the model has no record of that name and when the record has no
	 * element.
	 */
	private MetElement lookupEntry(String name) {
		MetRecord record = this.getModel().getRecord(name);
		return record != null ? record.getElement() : null;
	}

	@Override
	public void addDataReferences(DataSet dataSet) {
	}

	@Override
	public void readProperties(List<PropertyEntry> entries) {
		// The reading flag is cleared while entries are consumed and set again only after the
		// loop.
		this.setReadingProperties(false);
		this.beginProperties(entries);
		Iterator iterator = entries.iterator();

		while (iterator.hasNext()) {
			PropertyEntry entry = (PropertyEntry) iterator.next();
			if (!entry.handled) {
				// DewPointParameters entries are marked handled but have no other effect.
				if (entry.name.equalsIgnoreCase("DewPointParameters")) {
					entry.handled = true;
				} else if (entry.name.equalsIgnoreCase("End")) {
					entry.handled = true;
					// Stops at the first unhandled End entry and leaves any later entries
					// untouched.
					break;
				}
			}
		}

		this.setReadingProperties(true);
	}

	@Override
	public int writeProperties(PrintWriter writer) {
		super.writeProperties(writer);
		// Writes the End: terminator that readProperties stops at.
		writer.println("End:");
		return 0;
	}

	@Override
	public int validateBasins(List<BasinComponent> components) {
		return 0;
	}
}
