package hms.gui.snowcomponent;

import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.ComponentProvider;
import hms.model.basin.SnowMethod.BandItem;
import hms.model.basin.SnowMethod.ElementItem;
import hms.model.basin.SnowMethod.TempIndexSnow;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Abstract base class representing a band in a snow routing component.
 * <p>Provides a common interface and methods for {@link ComponentEditor} and
 * {@link ComponentProvider} implementations that represent a band in a snow
 * basin element.
 * 
 */
public abstract class SnowBandComponent
		implements ComponentEditor, ComponentProvider, Applicable, Disposable {

	/**
	 * Notifies {@link PropertyChangeListener} instances of changes made to this
	 * component.
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(
			this);

	/**
	 * Constructs a SnowBandComponent instance.
	 */
	SnowBandComponent() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see hms.gui.basin.ComponentEditor#addListener(java.beans.
	 * PropertyChangeListener)
	 */
	@Override
	public void addListener(PropertyChangeListener listener) {
		// PropertyChangeSupport ignores a null listener and keeps duplicates, so a listener added
		// twice receives each event twice.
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

	/**
	 * Factory method provided to produce SnowBandComponents for individual
	 * bands.
	 * 
	 * @param band
	 *            The snow model band
	 * @return SnowBandComponent for band, or null if the band type is not
	 *         supported
	 */
	public static SnowBandComponent forBand(ElementItem band) {
		// TempIndexSnow is tested before BandItem, so an item of both types gets a
		// TempIndexSnowPanel. A null band or any other type returns null, and callers must handle
		// that.
		if (band instanceof TempIndexSnow) {
			return new TempIndexSnowPanel((TempIndexSnow) band);
		} else if (band instanceof BandItem) {
			return new BandItemPanel((BandItem) band);
		}
		return null;
	}

}
