package hms.gui.snowcomponent;

import hms.Category;
import hms.gui.Disposable;
import hms.gui.basin.Applicable;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.element.BasinElementPanel;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;

import java.beans.PropertyChangeListener;
import java.util.Optional;

/**
 * The general snow model editing interface.
 * 
 */
public class SnowModelComponent extends BasinElementPanel {

	/**
	 * The model component
	 */
	private final transient SnowComponent component;

	/**
	 * Listens to the model component for changes
	 */
	private final transient PropertyChangeListener componentListener;

	/**
	 * Constructs a SnowModelComponent.
	 * 
	 * @param model
	 *            The basin model
	 * @param basin
	 *            The basin
	 */
	public SnowModelComponent(Subbasin2 model, Basin basin) {
		super(model, basin);

		// forSnow throws for a null or unsupported routing component, so construction fails rather
		// than leaving component unset.
		component = SnowComponent.forSnow(model.getRoutingComponent());
		// Any event from the component, including a "Refresh" from SnowComponent.refresh, rebuilds
		// the layout.
		componentListener = evt -> rebuildLayout(component);
		component.addListener(componentListener);

		createFields();
		rebuildLayout(component);
	}

	@Override
	public ComponentEditor getEditor() {
		return component;
	}

	@Override
	public void update() {
		if (component != null) {
			component.loadValues();
			rebuildLayout(component);
		}
	}

	/** The snow editors tell no edits: the tab is taken as holding them, so the window writes it. */
	@Override
	public boolean isModified(Category category) {
		return true;
	}

	@Override
	public boolean commit() {
		Optional.ofNullable(component).ifPresent(Applicable::save);
		return true;
	}

	@Override
	public void release() {
		super.release();

		Optional.ofNullable(component).ifPresent(Disposable::dispose);
		Optional.ofNullable(component)
				.ifPresent(c -> c.removeListener(componentListener));
	}

}
