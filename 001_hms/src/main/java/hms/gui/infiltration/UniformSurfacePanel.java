/*
 * Edits a UniformModel's surface storage as a text field and its maximum surface as a choice of
 * storage-capacity grid source, laid out as two rows of three components. A
 * UniformSurfaceModelListener calls refreshSurface or refreshMaxSurface when the model changes.
 * apply() writes both rows back, and dispose() unregisters the listener and disposes the grid
 * combo. There is no method chooser and no nested limit panel.
 */
package hms.gui.infiltration;

import hms.Messages;
import hms.ParamRange;
import hms.gui.chooser.GridChooserButton;
import hms.gui.combo.DataSourceCombo;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widgets.TextField;
import hms.model.basin.surface.ModelListeners;
import hms.model.basin.surface.UniformModel;
import hms.model.basin.surface.UniformModelListener;
import hms.model.data.FieldLimits;
import hms.model.data.GridType;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The panel for UniformModel
 * 
 * @see UniformModel
 */
public class UniformSurfacePanel extends InfiltrationPanel {

	private final UniformModel model;
	/**
	 * Kept so dispose() can unregister it from the model.
	 */
	private final UniformModelListener listener;

	private LabeledField surfaceLabel;
	private TextField surfaceField;

	private LabeledField maxSurfaceLabel;
	private DataSourceCombo maxSurfaceChooser;
	/**
	 * Button bound to maxSurfaceChooser; it takes the third slot of the maximum surface row.
	 */
	private GridChooserButton storageChooser;

	public UniformSurfacePanel(UniformModel model) {
		this.model = model;
		this.listener = createListener();
		buildComponents();
	}

	private UniformModelListener createListener() {
		return new UniformSurfaceModelListener(this, model);
	}

	@Override
	public void dispose() {
		Optional.ofNullable(this.listener).ifPresent(ModelListeners::unregister);
		Optional.ofNullable(this.maxSurfaceChooser).ifPresent(DataSourceCombo::dispose);
	}

	/**
	 * Each row builder fills its widgets from the model right after creating them.
	 */
	private void buildComponents() {
		buildSurfaceRow();
		buildMaxSurfaceRow();
	}

	private void buildSurfaceRow() {
		this.surfaceLabel = new LabeledField(Messages.get("USG_Surface_L"), true);
		this.surfaceLabel.setToolTipText(Messages.get("USG_Surface_TT"));
		this.surfaceField = new TextField(FieldLimits.DOUBLE_FIELD.formatter());
		refreshSurface();
	}

	private void buildMaxSurfaceRow() {
		this.maxSurfaceLabel = new LabeledField(Messages.get("USG_MaxSurface_L"), true);
		this.maxSurfaceLabel.setToolTipText(Messages.get("USG_MaxSurface_TT"));
		this.maxSurfaceChooser = new DataSourceCombo(GridType.STORAGE_CAPACITY);
		// The combo is filled before the chooser button is created around it.
		refreshMaxSurface();
		this.storageChooser = new GridChooserButton(maxSurfaceChooser);
	}

	/**
	 * Refresh the Surface row
	 */
	final void refreshSurface() {
		var value = this.model.getSurface();
		// A null surface leaves the label and the field empty.
		String label = Optional.ofNullable(value).map(ParamRange::getValueText).orElse("");
		String text = Optional.ofNullable(value).map(ParamRange::toString).orElse("");
		this.surfaceLabel.setValue(label);
		this.surfaceField.setValue(text);
	}

	/**
	 * Refresh the Max Surface row
	 */
	final void refreshMaxSurface() {
		var maxSurface = this.model.getMaxSurface();
		// The stored grid name is passed to the combo as-is.
		this.maxSurfaceChooser.setValue(maxSurface);
	}

	@Override
	public Component[] components() {
		// Surface row first, then the maximum surface row: 6 components in all.
		var components = new ArrayList<Component>();
		components.addAll(List.of(surfaceRowComponents()));
		components.addAll(List.of(maxSurfaceRowComponents()));
		return components.toArray(Component[]::new);
	}

	private Component[] surfaceRowComponents() {
		return new Component[] {
				this.surfaceLabel,
				this.surfaceField,
				ComponentFactory.spacer(),
		};
	}

	private Component[] maxSurfaceRowComponents() {
		return new Component[] {
				this.maxSurfaceLabel,
				this.maxSurfaceChooser,
				this.storageChooser,
		};
	}

	@Override
	public void apply() {
		applySurface();
		applyMaxSurface();
	}

	private void applySurface() {
		String text = this.surfaceField.getText();
		this.model.setSurface(text);
	}

	private void applyMaxSurface() {
		String text = this.maxSurfaceChooser.getValue();
		// No grid selected is written as an empty string instead of null.
		this.model.setMaxSurface(text == null ? "" : text);
	}
}
