package hms.gui.snowcomponent;

import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.element.BasinElementPanel;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;
import hms.model.basin.SnowMethod.BasinElementSettings;
import hms.model.basin.SnowMethod.ElementItem;
import hms.model.basin.SnowMethod.RoutingComponent;

import java.beans.PropertyChangeListener;
import java.util.Optional;
import java.util.logging.Logger;

/**
 * The general band editing interface.
 * 
 */
public class BandedSnowComponent extends BasinElementPanel {

	private final String name;

	/**
	 * The selected band.
	 */
	private final SnowBandComponent band;

	/**
	 * Listens to the band for changes.
	 */
	private final PropertyChangeListener bandListener;

	private static final Logger LOGGER = Logger
			.getLogger(BandedSnowComponent.class.getName());

	/**
	 * Constructs a BandedSnowComponent.
	 * 
	 * @param model
	 *            The basin model
	 * @param basin
	 *            The basin
	 * @param name
	 *            The name of the selected node
	 */
	public BandedSnowComponent(Subbasin2 model, Basin basin, String name) {
		super(model, basin);

		this.name = name;

		// A null basin model or a routing component that is not BasinElementSettings leaves band
		// null after a warning. getEditor then returns null and the other methods skip the band.
		RoutingComponent r = Optional.ofNullable(model)
				.map(Subbasin2::getRoutingComponent).orElse(null);
		if (r instanceof BasinElementSettings basinElementSettings) {
			band = SnowBandComponent.forBand(findBand(basinElementSettings));
		} else {
			LOGGER.warning("Snow is not banded");
			band = null;
		}

		// Rebuilds the layout on any property change from the band, whatever the property name.
		bandListener = evt -> rebuildLayout(band);
		Optional.ofNullable(band).ifPresent(b -> b.addListener(bandListener));

		createFields();
		rebuildLayout(band);
	}

	@Override
	public void update() {
		Optional.ofNullable(band).ifPresent(b -> {
			b.loadValues();
			rebuildLayout(b);
		});
	}

	@Override
	public boolean commit() {
		Optional.ofNullable(band).ifPresent(Applicable::save);
		// Reports success even when there is no band to save.
		return true;
	}

	@Override
	public void release() {
		super.release();

		Optional.ofNullable(band).ifPresent(Disposable::dispose);
		Optional.ofNullable(band).ifPresent(b -> b.removeListener(bandListener));
	}

	@Override
	public ComponentEditor getEditor() {
		return band;
	}

	/**
	 * Search for the element with the selected name
	 * 
	 * @param settings
	 *            The banded snow settings
	 * @return The selected band
	 */
	private ElementItem findBand(BasinElementSettings settings) {
		// Matches the exact name. With duplicate names the first element wins, and no match gives
		// null, which forBand turns into a null band.
		return settings.getElements().stream()
				.filter(band -> band.getName().equals(name)).findFirst()
				.orElse(null);
	}
}
