package hms.gui.snowcomponent;

import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.model.basin.SnowMethod.GridHybridSnow;
import hms.model.basin.SnowMethod.GriddedSnow;
import hms.model.basin.SnowMethod.LumpedSnow;
import hms.model.basin.SnowMethod.PointSnow;
import hms.model.basin.SnowMethod.RegionSnow;
import hms.model.basin.SnowMethod.RoutingComponent;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Abstract base class representing a basin element.
 * <p>Provides a common interface and methods for {@link ComponentEditor} and
 * {@link ComponentProvider} to implement that represent a snow basin element
 * type.
 * 
 */
public abstract class SnowComponent implements ComponentEditor,
		ComponentProvider, Applicable, Disposable {

	/**
	 * Notifies {@link PropertyChangeListener} instances of changes made to this
	 * component.
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(
			this);

	/*
	 * (non-Javadoc)
	 * 
	 * @see hms.gui.basin.ComponentEditor#addListener(java.beans.
	 * PropertyChangeListener)
	 */
	@Override
	public void addListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see hms.gui.basin.ComponentEditor#removeListener(java.beans.
	 * PropertyChangeListener)
	 */
	@Override
	public void removeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}

	public void refresh() {
		// PropertyChangeSupport suppresses an event only when old and new values are equal and
		// non-null, so null for both always fires. It is package-visible so panels here can make
		// their host rebuild its layout.
		changeSupport.firePropertyChange("Refresh", null, null);
	}

	/**
	 * Factory method provided to produce SnowComponents for applicable snow
	 * types.
	 * 
	 * @param snow
	 *            RoutingComponent
	 * @return SnowComponent for snow
	 */
	public static SnowComponent forSnow(RoutingComponent snow) {
		// Types are tested in this order and the first match wins. A null or any other routing
		// component throws IllegalArgumentException, so this never returns null.
		if (snow instanceof LumpedSnow component) {
			return new LumpedSnowPanel(
					component);
		} else if (snow instanceof GriddedSnow component) {
			return new GriddedSnowPanel(
					component);
		} else if (snow instanceof PointSnow component) {
			return new PointSnowPanel(component);
		} else if (snow instanceof RegionSnow component) {
			return new RegionSnowPanel(component);
		} else if (snow instanceof GridHybridSnow component) {
			return new GridHybridSnowEditor(component);
		}
		throw new IllegalArgumentException(
				"SnowComponents are not supported for this snow");
	}

}
