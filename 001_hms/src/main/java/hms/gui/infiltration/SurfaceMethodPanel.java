/*
 * Edits a SurfaceMethodModel: a chooser for the initial method, then either a surface row or a
 * depth row depending on that choice, then a maximum surface row. Changing the chooser only
 * re-lays out the rows; nothing reaches the model until apply(), which writes either the depth or
 * the surface, never both, and then the maximum surface. A SurfaceMethodModelListener calls the
 * refresh methods when the model changes, and dispose() unregisters it.
 */
package hms.gui.infiltration;

import hms.Messages;
import hms.ParamRange;
import hms.gui.combo.BasinOptionCombo2;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widgets.TextField;
import hms.model.basin.surface.MethodModelListener;
import hms.model.basin.surface.ModelListeners;
import hms.model.basin.surface.SurfaceMethodModel;
import hms.model.data.FieldLimits;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The panel for SurfaceMethodModel
 * 
 * @see SurfaceMethodModel
 */
public class SurfaceMethodPanel extends InfiltrationPanel {

	private final SurfaceMethodModel model;
	/**
	 * Kept so dispose() can unregister it from the model.
	 */
	private final MethodModelListener listener;

	private LabeledField methodLabel;
	private BasinOptionCombo2 methodChooser;

	private LabeledField surfaceLabel;
	private TextField surfaceField;

	private LabeledField depthLabel;
	private TextField depthField;

	private LabeledField maxSurfaceLabel;
	private TextField maxSurfaceField;

	public SurfaceMethodPanel(SurfaceMethodModel model) {
		this.model = model;
		this.listener = createListener();
		buildComponents();
	}

	private MethodModelListener createListener() {
		return new SurfaceMethodModelListener(this, model);
	}

	@Override
	public void dispose() {
		Optional.ofNullable(this.listener).ifPresent(ModelListeners::unregister);
	}

	/**
	 * All four rows are built and filled, even though components() shows only one of the surface
	 * or depth rows at a time.
	 */
	private void buildComponents() {
		buildMethodRow();
		buildSurfaceRow();
		buildDepthRow();
		buildMaxSurfaceRow();
	}

	private void buildMethodRow() {
		this.methodLabel = new LabeledField(Messages.get("USM_Surface_Initial_Method_L"), false);
		this.methodLabel.setToolTipText(Messages.get("USM_Surface_Initial_Method_TT"));
		this.methodChooser = new BasinOptionCombo2();
		refreshMethod();
		// Unlike the other panels, a selection here does not touch the model; it only asks for the
		// rows to be re-laid out so the depth or surface row appears.
		this.methodChooser.addActionListener(event -> refreshComponents());
	}

	private void buildSurfaceRow() {
		this.surfaceLabel = new LabeledField(Messages.get("USM_Surface_L"), true);
		this.surfaceLabel.setToolTipText(Messages.get("USM_SurfacePercent_TT"));
		this.surfaceField = new TextField(FieldLimits.DOUBLE_FIELD.formatter());
		refreshSurface();
	}

	private void buildDepthRow() {
		// This row uses the same label key as the surface row and differs only in its tooltip.
		this.depthLabel = new LabeledField(Messages.get("USM_Surface_L"), true);
		this.depthLabel.setToolTipText(Messages.get("USM_SurfaceDepth_TT"));
		this.depthField = new TextField(FieldLimits.DOUBLE_FIELD.formatter());
		refreshDepth();
	}

	private void buildMaxSurfaceRow() {
		this.maxSurfaceLabel = new LabeledField(Messages.get("USM_MaxSurface_L"), true);
		this.maxSurfaceLabel.setToolTipText(Messages.get("USM_MaxSurface_TT"));
		this.maxSurfaceField = new TextField(FieldLimits.DOUBLE_FIELD.formatter());
		refreshMaxSurface();
	}

	/**
	 * Refresh row
	 */
	final void refreshMethod() {
		var method = this.model.getInitialMethod();
		// getInitialMethod must not return null, because its name is read without a check.
		this.methodChooser.setValue(method.getName());
	}

	/**
	 * Refresh row
	 */
	final void refreshSurface() {
		var value = this.model.getSurface();
		String label = Optional.ofNullable(value).map(ParamRange::getValueText).orElse("");
		String text = Optional.ofNullable(value).map(ParamRange::toString).orElse("");
		this.surfaceLabel.setValue(label);
		this.surfaceField.setValue(text);
	}

	/**
	 * Refresh row
	 */
	final void refreshDepth() {
		var value = this.model.getDepth();
		String label = Optional.ofNullable(value).map(ParamRange::getValueText).orElse("");
		String text = Optional.ofNullable(value).map(ParamRange::toString).orElse("");
		this.depthLabel.setValue(label);
		this.depthField.setValue(text);
	}

	/**
	 * Refresh row
	 */
	final void refreshMaxSurface() {
		var value = this.model.getMaxSurface();
		String label = Optional.ofNullable(value).map(ParamRange::getValueText).orElse("");
		String text = Optional.ofNullable(value).map(ParamRange::toString).orElse("");
		this.maxSurfaceLabel.setValue(label);
		this.maxSurfaceField.setValue(text);
	}

	private Component[] methodRowComponents() {
		return new Component[] {
				this.methodLabel,
				this.methodChooser,
				ComponentFactory.spacer(),
		};
	}

	private Component[] surfaceRowComponents() {
		return new Component[] {
				this.surfaceLabel,
				this.surfaceField,
				ComponentFactory.spacer(),
		};
	}

	private Component[] depthRowComponents() {
		return new Component[] {
				this.depthLabel,
				this.depthField,
				ComponentFactory.spacer(),
		};
	}

	private Component[] maxSurfaceRowComponents() {
		return new Component[] {
				this.maxSurfaceLabel,
				this.maxSurfaceField,
				ComponentFactory.spacer(),
		};
	}

	@Override
	public Component[] components() {
		// The method row always comes first and the maximum surface row always comes last, giving
		// 9 components in all.
		var components = new ArrayList<Component>(List.of(methodRowComponents()));
		var method = this.methodChooser.getSelected();
		// A switch on a null selection throws, so the chooser must always have a selection here.
		// DEPTH shows the depth row, and any other method shows the surface row.
		switch (method) {
			case DEPTH -> components.addAll(List.of(depthRowComponents()));
			default -> components.addAll(List.of(surfaceRowComponents()));
		}
		components.addAll(List.of(maxSurfaceRowComponents()));
		return components.toArray(Component[]::new);
	}

	@Override
	public void apply() {
		var method = this.methodChooser.getSelected();
		// Only the row that is currently shown is written. For example, with DEPTH selected, the
		// surface field text is ignored even if it was edited.
		switch (method) {
			case DEPTH -> applyDepth();
			default -> applySurface();
		}
		// The chooser is set again to the method the model now holds before the maximum surface is
		// written.
		refreshMethod();
		applyMaxSurface();
	}

	private void applySurface() {
		var text = this.surfaceField.getText();
		this.model.setSurface(text);
	}

	private void applyDepth() {
		var text = this.depthField.getText();
		this.model.setDepth(text);
	}

	private void applyMaxSurface() {
		var text = this.maxSurfaceField.getText();
		this.model.setMaxSurface(text);
	}
}
