package hms.model.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The data a model component depends on: the references (gages, grids, paired data by name and
 * type) that each component adds when asked to collect or register its data. BasinModel walks a
 * basin's set to find the data components it must track. A reference leaves its set when it is
 * released.
 */
public class DataSet implements Iterable<DataReference> {
	private final List<DataReference> references = new ArrayList<>();

	/** Adds a reference once; adding the same reference again or null changes nothing. */
	public synchronized void add(DataReference reference) {
		if (reference != null && !references.contains(reference)) {
			references.add(reference);
		}
	}

	public void addReference(DataReference reference) {
		add(reference);
	}

	public void addRequest(DataReference reference) {
		add(reference);
	}

	synchronized void remove(DataReference reference) {
		references.remove(reference);
	}

	public synchronized int size() {
		return references.size();
	}

	/** Iterates a snapshot, so references may be released while it is walked. */
	@Override
	public synchronized Iterator<DataReference> iterator() {
		return new ArrayList<>(references).iterator();
	}
}
