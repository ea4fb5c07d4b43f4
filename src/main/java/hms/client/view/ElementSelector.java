package hms.client.view;

import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import hms.model.basin.Basin;
import hms.model.basin.BasinElement4;
import hms.model.basin.Subbasin2;
import hms.model.data.DataElement;
import hms.model.data.ModelRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.element.ComputeResult;
import hms.model.element.DataSelection;
import hms.model.element.SaveOption;
import hms.compute.output.SelectionRecord;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.output.selection.SelectionManager;
import hms.output.selection.SeriesEntry;
import hms.util.PropertyEntry;
import hms.output.selection.SeriesTypes;
import hms.util.DefaultLabels;

/**
 * The output selection of a compute: per element name, which time series of the element the
 * compute records and the interval label each is recorded at. An element with no selection of its
 * own yet records every series when all results are saved (SaveOption.ALL) and only its flow
 * series otherwise; once a selection is set for an element, only the series set are recorded.
 * The outflow is fixed: the compute records it whatever the selection says. Observed series
 * are read from the element's gage, not computed: they are listed read-only. The statics list the
 * elements and series of a basin that a selection can name.
 */
public class ElementSelector<T extends DataSelection> {

	private static final Map<ComputeResult, ElementSelector<ComputeResult>> SELECTORS = new WeakHashMap<>();

	private final WeakReference<T> compute;
	private final Map<String, Map<DataElement, String>> selections = new LinkedHashMap<>();
	private boolean changed;

	public ElementSelector(T compute) {
		this.compute = new WeakReference<>(compute);
	}

	/** A copy of another selection, for the same compute; later changes to either stay apart. */
	public ElementSelector(ElementSelector<T> other) {
		this.compute = other.compute;
		other.selections.forEach((name, entries) -> selections.put(name, new LinkedHashMap<>(entries)));
		this.changed = other.changed;
	}

	/** The selection of a compute, made (empty) the first time it is asked for. */
	public static synchronized ElementSelector<ComputeResult> of(ComputeResult compute) {
		return SELECTORS.computeIfAbsent(compute, ElementSelector::new);
	}

	public T getCompute() {
		return compute.get();
	}

	/** The names of the basin's elements, in the basin's order. */
	public static List<String> elementsOf(Basin basin) {
		return basin.getNetwork().getElementNames();
	}

	/**
	 * Adds the series of the named element among the nodes: computed series to selected, observed
	 * series (read from gages) to readOnly. A name no node has adds nothing. The met model is the
	 * compute's; ComputeContext has given it to the subbasins.
	 */
	public static void collect(Set<DataElement> selected, Set<DataElement> readOnly, String elementName,
			List<BasinElement4> nodes, MetModel metModel) {
		for (BasinElement4 node : nodes) {
			if (node.getName().equals(elementName)) {
				for (DataElement data : dataOf(node)) {
					if (isObserved(data.getKind())) {
						readOnly.add(data);
					} else {
						selected.add(data);
					}
				}
			}
		}
	}

	/**
	 * The series kinds any of the nodes has, each once, in the order first found, for a compute
	 * with the met model of that id: a subbasin lists its snow series from it, as under a
	 * ComputeContext, and is given back its own met model after.
	 */
	public static List<DataElement> selectFrom(String metId, List<? extends BasinElement4> nodes) {
		MetProxy met = ModelRegistry.getProject().getMetProxy(metId);
		Set<DataElement> all = new LinkedHashSet<>();
		for (BasinElement4 node : nodes) {
			if (node instanceof Subbasin2 subbasin) {
				MetModel held = subbasin.getMet();
				subbasin.setMetModel(met == null ? null : met.getModel());
				all.addAll(dataOf(node));
				subbasin.setMetModel(held);
			} else {
				all.addAll(dataOf(node));
			}
		}
		return new ArrayList<>(all);
	}

	private static List<DataElement> dataOf(BasinElement4 node) {
		List<DataElement> list = new ArrayList<>();
		for (Object tag : node.getDataTypes()) {
			DataElement data = DataElement.of(((SeriesTag) tag).getKind());
			if (!list.contains(data)) {
				list.add(data);
			}
		}
		return list;
	}

	/** Whether series of this kind are observed (read from a gage), not computed. */
	public static boolean isObserved(SeriesKind kind) {
		return kind.name().startsWith("OBSERVED_") || kind.name().startsWith("CUMULATIVE_OBSERVED_");
	}

	/** Whether a series of this kind can be recorded at all. */
	public boolean accepts(SeriesKind kind) {
		return kind != null && kind != SeriesKind.UNKNOWN;
	}

	/**
	 * Whether the compute records the element's series: as the element's selection says, or, for an
	 * element with none yet, every series under SaveOption.ALL and flow series otherwise. The
	 * interval is the compute's time step in minutes.
	 */
	public boolean isIncluded(String element, DataElement data, int interval, SaveOption option) {
		Map<DataElement, String> entries = selections.get(element);
		if (entries == null) {
			return SaveOption.ALL.equals(option) || SeriesTypes.isFlowType(data.getKind());
		}
		return entries.containsKey(data);
	}

	public boolean isSelected(String element, DataElement data, int interval, SaveOption option) {
		return isIncluded(element, data, interval, option);
	}

	/** Whether the compute records series of this kind whatever the selection: the outflow, which every result view reads. */
	public boolean isFixed(SeriesKind kind, String element, ComputeResult spec) {
		return kind == SeriesKind.OUTFLOW;
	}

	/**
	 * The interval label the element's series is recorded at: the one set, or, for an element
	 * with no selection of its own yet, the label of the compute's time step; null when the
	 * element's selection leaves the series out.
	 */
	public String labelFor(String element, DataElement data) {
		Map<DataElement, String> entries = selections.get(element);
		if (entries == null) {
			return compute.get() instanceof ComputeResult c ? DefaultLabels.label(c.getTimeStep()) : null;
		}
		return entries.get(data);
	}

	/** Leaves the element's series out; the element has a selection of its own from then on. */
	public void clearSelection(String element, DataElement data) {
		selections.computeIfAbsent(element, k -> new LinkedHashMap<>()).remove(data);
	}

	/** Records the element's series the record names, at the record's label. */
	public void setSelection(String element, SelectionRecord record) {
		selections.computeIfAbsent(element, k -> new LinkedHashMap<>()).put(record.getElement(), record.getLabel());
	}

	public void select(String element, SelectionRecord record) {
		setSelection(element, record);
	}

	/** Takes the selections of another compute (the run a copy is made of); later changes to either stay apart. */
	public void copySelections(ElementSelector<?> other) {
		other.selections.forEach((name, entries) -> selections.put(name, new LinkedHashMap<>(entries)));
	}

	/** The element's selection, if it has one, goes under its new name in its place. */
	public void renameElement(String oldName, String newName) {
		if (selections.containsKey(oldName)) {
			Map<String, Map<DataElement, String>> copy = new LinkedHashMap<>(selections);
			selections.clear();
			copy.forEach((name, entries) -> selections.put(name.equals(oldName) ? newName : name, entries));
		}
	}

	/** The element's selection, if it has one, goes; the element has none of its own from then on. */
	public void removeElement(String element) {
		selections.remove(element);
	}

	/** Marks the selection as changed since the compute last recorded its results. */
	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	public boolean isChanged() {
		return changed;
	}

	/**
	 * Writes the selections as the run file keeps them: a block of each element with a selection
	 * of its own, one line per recorded series (kind, element, label).
	 */
	public void write(PrintWriter writer) {
		writer.println("     TimeSeriesResultsManagerStart: ");
		selections.forEach((name, entries) -> {
			writer.println("     ElementStart: " + name);
			entries.forEach((data, label) -> writer.println("     " + data.getKind().name() + "," + name + "," + label));
			writer.println("     ElementEnd: " + name);
		});
		writer.println("     TimeSeriesResultsManagerEnd: ");
	}

	/**
	 * Takes the selections of the block the run file keeps (write wrote it; the records read with
	 * their blanks kept): each element's block gives the element a selection of its own, each
	 * line of it one recorded series ("kind,element,label"). The records read
	 * are marked processed.
	 */
	public void read(List<PropertyEntry> records) {
		boolean active = false;
		String element = null;
		for (PropertyEntry record : records) {
			if (record.processed) {
				continue;
			}
			if (record.name.equalsIgnoreCase("TimeSeriesResultsManagerStart")) {
				active = true;
			} else if (!active) {
				continue;
			} else if (record.name.equalsIgnoreCase("TimeSeriesResultsManagerEnd")) {
				active = false;
			} else if (record.name.equalsIgnoreCase("ElementStart")) {
				element = record.value;
				selections.computeIfAbsent(element, k -> new LinkedHashMap<>());
			} else if (record.name.equalsIgnoreCase("ElementEnd")) {
				element = null;
			} else if (element != null) {
				// the element is the block's: its name may hold commas, the kind and label do not
				int first = record.name.indexOf(','), last = record.name.lastIndexOf(',');
				if (first < last) {
					selections.get(element).put(DataElement.of(SeriesKind.valueOf(record.name.substring(0, first))), record.name.substring(last + 1));
				}
			}
			record.processed = true;
		}
	}

	/**
	 * The selection as the compute asks it (SelectionManager.checkSelection): an entry for each
	 * series an element's selection records, at its label; elements with no selection of their
	 * own are left to the manager's defaults.
	 */
	public SelectionManager getSelectionManager() {
		SelectionManager manager = new SelectionManager(compute.get());
		selections.forEach((name, entries) -> entries.forEach(
				(data, label) -> manager.putEntry(name, new SeriesEntry(SeriesTag.of(data.getKind()), label))));
		return manager;
	}
}
