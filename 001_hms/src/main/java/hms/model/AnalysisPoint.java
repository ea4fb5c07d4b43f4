/*
 * Holds a named point's chosen set of output time series and ties it to a project, its DSS file
 * and a basin. Series enter through addTimeSeries or readProperties, are trimmed by
 * removeUnsupportedSeries against the subclass's getApplicableTypes, and leave in a fixed order
 * through getSortedTimeSeries, which writeReport uses. Renaming goes through renameAnalysisPoint,
 * which also deletes DSS records whose B part is the old name and whose F part is the project's.
 * applyToBasin finds the basin element with the same name and adds a selection for each chosen
 * series that has a record there and no selection yet.
 */
package hms.model;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;

import hms.util.DefaultLabels;
import hms.util.PropertyEntry;
import hms.client.view.ElementSelector;
import hms.compute.output.SelectionRecord;
import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.data.DataComparators;
import hms.model.data.DataElement;
import hms.model.data.series.SeriesData;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.data.TimeSeriesRecord;
import hms.model.project.Project3;
import hms.model.element.SaveOption;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public abstract class AnalysisPoint {

	/*
	 * An analysis point is a point where the model needs a computed hydrograph.
	 * 
	 * The timeSeries set keeps the time series that the user wants from this point.
	 */
	
	private final Set<DataElement> timeSeries; 
	/**
	 * Fixed at construction; supplies the DSS file name and the F part that deleteRecordsNamed
	 * filters on.
	 */
	private final Project3 project;
	/**
	 * Legacy list of series data.  This should NOT be used.
	 */
	protected List<SeriesData> dataItems;
	protected String name;

	protected AnalysisPoint(String name, Project3 project) {
		timeSeries = new HashSet<>();
		this.project = project;
		this.name = name;
		dataItems = new ArrayList<>();
	}
	
	/**
	 * Copies only the name and the chosen series from item; the project comes from the argument,
	 * which may differ from item's, and dataItems starts empty instead of being shared.
	 */
	protected AnalysisPoint(AnalysisPoint item, Project3 project) {
		timeSeries = new HashSet<>();
		this.project = project;
		name = item.getName();
		timeSeries.addAll(item.getSortedTimeSeries());
		dataItems = new ArrayList<>();
	}
	
	public Project3 getProject() {
		return this.project;
	}
	
	public String getName() {
		return this.name;
	}

	/**
	 * Acts only when the name comparator matches oldName to the current name, and otherwise does
	 * nothing. After renaming it deletes the records stored under oldName, so data written under
	 * the old B part is removed.
	 */
	public void renameAnalysisPoint(String oldName, String newName) {
		var db = DataComparators.getNameComparator();
		if (db.equals(oldName, this.getName())) {
			this.setName(newName);
			deleteRecordsNamed(oldName);
		}
	}
	
	/**
	 * Renames this analysis point without touching the stored data sets.
	 */
	private void setName(String name) {
		final var db = DataComparators.getNameComparator();
		// Returns early when the comparator already treats the two names as equal, so the stored
		// spelling is then kept.
		if (db.equals(this.name, name)) {
			return;
		}
		this.name = name;
	}

	/**
	 * Deletes stored data from the associated DSS file
	 */
	public void deleteRecords() {
		deleteRecordsNamed(this.name);
	}

	/**
	 * Deletes stored data from the associated DSS file
	 */
	private void deleteRecordsNamed(String bPart) {
		// Find all records in the DSS file.
		var dssFile = this.getProject().getDssFileName();
		var fPart = this.getProject().getFPart();

		// Every part except B is a wildcard, so the catalog lists all records for this name
		// whatever their other parts.
		DSSPathname pathname = new DSSPathname();
		pathname.setAPart("*");
		pathname.setBPart(bPart);
		pathname.setCPart("*");
		pathname.setDPart("*");
		pathname.setEPart("*");
		pathname.setFPart("*");
		String pattern = pathname.toString();

		HecDataManager manager = new HecDataManager(dssFile);
		String[] catalog = manager.getCatalog(false, pattern);
		List<String> list = new ArrayList<>();
		for (String s : catalog) {
			final var path = new DSSPathname(s);

			// Do not care about collection records
			path.setCollectionSequence(null);

			// Only records whose F part matches the project's, ignoring case, are deleted; records
			// with this B part under other F parts are kept.
			if (path.fPart().equalsIgnoreCase(fPart)) {
				list.add(s);
			}
		}

		// Deletion runs through a second handle opened on the same file, and both handles are
		// released with done() afterwards.
		HecDSSUtilities jDss = new HecDSSUtilities();
		jDss.setDSSFileName(manager.DSSFileName());
		jDss.delete(new Vector<>(list));
		jDss.done();
		manager.done();

	}

	/**
	 * This returns a list of sorted DataElements. The list is sorted by the
	 * exposure level of the kind and, within that, by type of DataElement.
	 */
	public List<DataElement> getSortedTimeSeries() {

		List<DataElement> returnList = new ArrayList<>(timeSeries);

		// The type index comes from the element's string form through SeriesKind.getOrderIndex.
		Comparator<DataElement> typeCompare = Comparator.comparingInt(t -> SeriesKind.getOrderIndex(t.toString()));
		Comparator<DataElement> exposureCompare = Comparator.comparing(e -> e.getKind().getExposureLevel());
		// Sorting by type first and then by exposure works because List.sort is stable: elements
		// with equal exposure keep the type order from the first pass. Two elements with the same
		// exposure and type indexes 5 and 2 come out as 2 then 5, while a lower exposure level
		// always comes first.
		returnList.sort(typeCompare);
		returnList.sort(exposureCompare);
		
		// The result is an unmodifiable copy, so callers cannot change the set through it.
		return List.copyOf(returnList);
	}

	public void addTimeSeries (DataElement element) {
		timeSeries.add(element);
	}
	
	public void removeTimeSeries (DataElement element) {
		timeSeries.remove (element);
	}
	
	public boolean hasTimeSeries (DataElement element) {
		return timeSeries.contains (element);
	}
	
	protected abstract List <DataElement> getApplicableTypes ();

	public void writeReport (PrintWriter pw) {
		
		pw.println();
		pw.println("     Analysis Point: " + getName());

		// need to ensure that order by type
		// within refinement
		for (DataElement element : getSortedTimeSeries()) {
			var kind = element.getKind();
			// Sediment kinds print the element's description, and every other kind prints the kind
			// itself.
			switch (kind) {
			case SEDIMENT_LOAD, SEDIMENT_VOLUME, COMBINED_SEDIMENT_LOAD, COMBINED_SEDIMENT_VOLUME -> pw.println("     Time Series Type: " + element.getDescription());
			default -> pw.println("     Time Series Type: " + element.getKind());
			}
		}
		
		pw.println("     End Analysis Point: ");
	}
	
	public void readProperties(List<PropertyEntry> entries) {
		for (PropertyEntry property : entries) {
			// Entries another reader already consumed are skipped; keys not handled here stay
			// unprocessed for other readers.
			if (property.processed) {
				continue;
			}

			if (property.key.equalsIgnoreCase("TimeSeriesType")) {
				var s = SeriesKind.fromString(property.value);
				// A value that SeriesKind does not recognize is dropped without error.
				if (s != SeriesKind.UNKNOWN) {
					addTimeSeries(DataElement.of(s));
				}

				// Always mark the property as processed, even if we did not understand it
				property.processed = true;
			} else if (property.key.equalsIgnoreCase("EndAnalysisPoint")) {
				// The end marker is consumed and has no other effect.
				property.processed = true;
			}
		}
	}
	
	public int removeUnsupportedSeries() {
		int count = 0;
		
		List<DataElement> goodElements = getApplicableTypes();
		// Iterates over a copy because removing from the HashSet while iterating it directly would
		// throw ConcurrentModificationException.
		for (DataElement e : new ArrayList<>(timeSeries)){
			if (!goodElements.contains(e)) {
				removeTimeSeries(e);
				count++;
			}
		}
		return count;
	}
	
	public void applyToBasin (Basin basin) {
		var name = this.getName();
		// The basin element is found by this point's name.
		BasinElement4 element = basin.getElement (name);
		
		for (DataElement e : timeSeries) {
			TimeSeriesRecord r = element.getSeriesFor(SeriesTag.of(e.getKind()));
			// Series for which the element has no record are skipped.
			if (r == null) {
				continue;
			}
			
            ElementSelector selector = getProject().getSelector();
            
            // Only add a selection where none exists yet
            if (!selector.isSelected(element.getName(), e, -9999, SaveOption.MINIMUM)) {
                // The new selection names the record's source and an F part that DefaultLabels
                // derives from the current run's name.
                final var bpart = getProject().getName();
                final var fpart = DefaultLabels.getLabel(bpart);
                SelectionRecord selectionRecord = new SelectionRecord(e, fpart);
                selector.select(element.getName(), selectionRecord);
            }
		}
	}

	/**
	 * This should NOT be used.
	 */
	public List<SeriesData> getDataItems() {
		return dataItems;
	}
	
	/**
	 * This should NOT be used.
	 */
	public void setDataItems(List<SeriesData> dataItems) {
		this.dataItems = dataItems;
	}

	/**
	 * This should NOT be used.
	 */
	protected SeriesData findDataItem(DataElement e) {
		
		// Linear search by DataElement equality; returns null when no item matches.
		for (var item : this.dataItems) {
			if (item.getDataElement().equals(e)) {
				return item;
			}
		}

		return null;
	}

}
