package hms.model;

import hec.heclib.util.HecTime;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of the project that is saved to its own file and watched by listeners: the gage, grid
 * and paired-data stores and the project itself. It keeps the listeners registered on it
 * (recordFields; each ModelListener adds itself and takes itself out when detached), whether it may
 * be saved, the program version and file path separator its file was saved with, and whether it
 * was changed since it was loaded. Loading switches change tracking off so that records read from
 * the file do not count as changes.
 */
public abstract class ModelComponent {
	/** The listeners on this component; synchronize on it to copy or walk it. */
	protected final List<ModelListener> recordFields = new ArrayList<>();

	private final String name;
	private boolean savePermitted = true;
	private String savedModelVersion = "";
	private String savedFilepathSeparator = "";
	private boolean acceptModelModified = true;
	private boolean modified;

	protected ModelComponent(String name) {
		this.name = name;
	}

	void addListener(ModelListener listener) {
		synchronized (recordFields) {
			if (!recordFields.contains(listener)) {
				recordFields.add(listener);
			}
		}
	}

	void removeListener(ModelListener listener) {
		synchronized (recordFields) {
			recordFields.remove(listener);
		}
	}

	/** False once the component's file was found read-only; changes are then refused. */
	public boolean savePermitted() {
		return savePermitted;
	}

	public void setSavePermitted(boolean savePermitted) {
		this.savePermitted = savePermitted;
	}

	/** The program version the component's file was saved with; empty when the file had none. */
	public String savedModelVersion() {
		return savedModelVersion;
	}

	public void setSavedModelVersion(String version) {
		this.savedModelVersion = version == null ? "" : version;
	}

	/** The file path separator of the system that saved the file; empty when the file had none. */
	public String savedFilepathSeparator() {
		return savedFilepathSeparator;
	}

	public void setSavedFilepathSeparator(String separator) {
		this.savedFilepathSeparator = separator == null ? "" : separator;
	}

	/** Switches change tracking off (while loading) or back on. */
	public void setAcceptModelModified(boolean accept) {
		this.acceptModelModified = accept;
	}

	/** Records a change of the component, unless change tracking is switched off. */
	public void modelModified() {
		if (acceptModelModified) {
			modified = true;
		}
	}

	public boolean isModified() {
		return modified;
	}

	/** Drops the listeners; a subclass first lets go of its own records, then calls this. */
	public void releaseReferences() {
		synchronized (recordFields) {
			recordFields.clear();
		}
	}

	/** When the component's data last changed; undefined when it cannot tell. */
	public HecTime getLastComponentModifiedTime() {
		return new HecTime();
	}

	/** When data this component depends on last changed; undefined when it cannot tell. */
	public HecTime getLastDependentModifiedTime() {
		return new HecTime();
	}
}
