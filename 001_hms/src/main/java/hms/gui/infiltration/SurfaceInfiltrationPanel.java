/*
 * Edits a SurfaceMethodModel's surface storage, maximum surface storage and infiltration limit method,
 * and adds the rows of a nested limit panel chosen by the limit's type. The constructor registers
 * a SurfaceInfiltrationModelListener, which calls the package-private refresh methods whenever the
 * model changes, so the widgets follow model edits made elsewhere. apply() copies the two text
 * fields and the nested limit panel into the model. A method change is handled differently: after
 * confirmation it is written at once, and the limit panel is rebuilt from the model's new limit.
 * dispose() unregisters the listener and disposes the nested panel.
 */
package hms.gui.infiltration;

import hms.Hms;
import hms.Messages;
import hms.ParamRange;
import hms.gui.GuiListener;
import hms.gui.basin.ComponentProvider;
import hms.gui.editors.Tab;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.TextField;
import hms.model.basin.surface.BoundaryType;
import hms.model.basin.surface.InfiltrationLimit;
import hms.model.basin.surface.ModelListeners;
import hms.model.basin.surface.SurfaceMethodModel;
import hms.model.basin.surface.MethodModelListener;
import hms.model.data.FieldLimits;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The panel for SurfaceMethodModel
 * 
 * @see SurfaceMethodModel
 */
public class SurfaceInfiltrationPanel extends InfiltrationPanel {

	/**
	 * Edited record; every refresh reads from it and every apply writes into it.
	 */
	private final SurfaceMethodModel model;
	/**
	 * Kept only so dispose() can unregister it; the listener holds this panel, so it must be
	 * unregistered for the panel to stop receiving refresh calls.
	 */
	private final MethodModelListener listener;

	private LabeledField surfaceLabel;
	private TextField surfaceField;

	private LabeledField maxSurfaceLabel;
	private TextField maxSurfaceField;

	private LabeledField methodLabel;
	private SearchableComboBox<String> methodChooser;
	/**
	 * Held in a field because onMethodChanged detaches and re-attaches this exact instance around
	 * its own model updates.
	 */
	private ActionListener methodActionListener;

	/**
	 * Null when InfiltrationLimitPanel.create does not support the model's limit type; every use
	 * is wrapped in Optional.ofNullable.
	 */
	private InfiltrationLimitPanel limitComponents;

	public SurfaceInfiltrationPanel(SurfaceMethodModel model) {
		this.model = model;
		// The listener is created before the widgets exist; any refresh it triggers is only safe
		// after buildComponents has run.
		this.listener = createListener();
		buildComponents();
	}

	private MethodModelListener createListener() {
		return new SurfaceInfiltrationModelListener(this, model);
	}

	@Override
	public void dispose() {
		Optional.ofNullable(this.listener).ifPresent(ModelListeners::unregister);
		Optional.ofNullable(this.limitComponents).ifPresent(GuiListener::dispose);
	}

	/**
	 * Each row builder creates its label and field and then fills them from the model, so a
	 * refresh method must never run before its row is built. The limit panel comes last and is
	 * built from the limit the model holds now.
	 */
	private void buildComponents() {
		buildSurfaceRow();
		buildMaxSurfaceRow();
		buildMethodRow();
		buildLimitComponents();
	}

	private void buildSurfaceRow() {
		this.surfaceLabel = new LabeledField(Messages.get("USD_Surface_L"), true);
		this.surfaceLabel.setToolTipText(Messages.get("USD_Surface_TT"));
		this.surfaceField = new TextField(FieldLimits.DOUBLE_FIELD.formatter());
		refreshSurface();
	}

	private void buildMaxSurfaceRow() {
		this.maxSurfaceLabel = new LabeledField(Messages.get("USD_MaxSurface_L"), true);
		this.maxSurfaceLabel.setToolTipText(Messages.get("USD_MaxSurface_TT"));
		this.maxSurfaceField = new TextField(FieldLimits.DOUBLE_FIELD.formatter());
		refreshMaxSurface();
	}

	private void buildMethodRow() {
		this.methodLabel = new LabeledField(Messages.get("USD_InfiltrationMethod_L"), true);
		this.methodLabel.setToolTipText(Messages.get("USD_InfiltrationMethod_TT"));
		this.methodChooser = new SearchableComboBox<>(FieldLimits.METHODS.options());
		refreshMethods();
		// The handler queues onMethodChanged with invokeLater, so it runs only after the combo box
		// has finished dispatching the current selection event.
		this.methodActionListener = event -> SwingUtilities.invokeLater(this::onMethodChanged);
		// The listener is attached only after refreshMethods has filled and selected the combo, so
		// that initial fill can never reach onMethodChanged.
		this.methodChooser.addActionListener(this.methodActionListener);
	}

	private void buildLimitComponents() {
		Optional.ofNullable(this.limitComponents).ifPresent(GuiListener::dispose);
		this.limitComponents = InfiltrationLimitPanel.create(this.model.getInfiltrationLimit());
	}

	/**
	 * Refresh the Surface row
	 */
	final void refreshSurface() {
		// A null surface leaves both the label and the field empty rather than failing.
		var surface = this.model.getSurface();
		String label = Optional.ofNullable(surface).map(ParamRange::getValueText).orElse("");
		String text = Optional.ofNullable(surface).map(ParamRange::toString).orElse("");
		this.surfaceLabel.setValue(label);
		this.surfaceField.setValue(text);
	}

	/**
	 * Refresh the Max Surface row
	 */
	final void refreshMaxSurface() {
		// Same null handling as refreshSurface: a missing maximum gives an empty label and an
		// empty field.
		var maxSurface = this.model.getMaxSurface();
		String label = Optional.ofNullable(maxSurface).map(ParamRange::getValueText).orElse("");
		String text = Optional.ofNullable(maxSurface).map(ParamRange::toString).orElse("");
		this.maxSurfaceLabel.setValue(label);
		this.maxSurfaceField.setValue(text);
	}

	/**
	 * Refresh the methods in ComboBox
	 */
	final void refreshMethods() {

		// Rebuild the chooser items
		var methods = new ArrayList<BoundaryType>();
		// The item list is rebuilt on every refresh and always holds exactly these three methods,
		// in this order.
		methods.add(BoundaryType.NONE);
		methods.add(BoundaryType.PAK_LEE);
		methods.add(BoundaryType.TIME_SERIES);
		var methodNames = methods.stream().map(BoundaryType::getName).collect(Collectors.toList());
		this.methodChooser.setItems(methodNames);

		// Choose an item
		var limit = this.model.getInfiltrationLimit();
		// With no limit, or a limit whose type is null, the chooser is given an empty name.
		String methodName = Optional.ofNullable(limit).map(InfiltrationLimit::getType)
				.map(BoundaryType::getName).orElse("");
		this.methodChooser.setValue(methodName);
	}

	@Override
	public Component[] components() {
		// Rows come out in a fixed order: surface, maximum surface, method, then the limit rows.
		// Each of the first three rows contributes three components, so the result holds 9
		// components plus whatever the limit panel supplies.
		var components = new ArrayList<Component>();
		components.addAll(List.of(surfaceRowComponents()));
		components.addAll(List.of(maxSurfaceRowComponents()));
		components.addAll(List.of(methodRowComponents()));
		components.addAll(List.of(limitRowComponents()));
		return components.toArray(Component[]::new);
	}

	private Component[] surfaceRowComponents() {
		return new Component[] { this.surfaceLabel, this.surfaceField, ComponentFactory.spacer(), };
	}

	private Component[] maxSurfaceRowComponents() {
		return new Component[] { this.maxSurfaceLabel, this.maxSurfaceField, ComponentFactory.spacer(), };
	}

	private Component[] methodRowComponents() {
		return new Component[] { this.methodLabel, this.methodChooser, ComponentFactory.spacer(), };
	}

	private Component[] limitRowComponents() {
		// With no supported limit panel this adds nothing, so components() returns just the 9
		// fixed components.
		return Optional.ofNullable(this.limitComponents).map(Tab::components).orElse(new Component[0]);
	}

	@Override
	public void apply() {
		applySurface();
		applyMaxSurface();
		applyLimit();
	}

	private void applySurface() {
		var text = this.surfaceField.getText();
		this.model.setSurface(text);
	}

	private void applyMaxSurface() {
		var text = this.maxSurfaceField.getText();
		this.model.setMaxSurface(text);
	}

	private void applyMethod() {
		var type = BoundaryType.fromName(this.methodChooser.getSelected());
		this.model.setMethod(type);
	}

	private void applyLimit() {
		Optional.ofNullable(this.limitComponents).ifPresent(ComponentProvider::apply);
	}

	private void onMethodChanged() {
		// Detached first so that refreshMethods, called either on cancel or by the model listener
		// after setMethod, cannot queue another onMethodChanged.
		this.methodChooser.removeActionListener(this.methodActionListener);
		if (confirmMethodChange()) {
			applyMethod();
			// The limit panel is rebuilt after applyMethod so that it is created from the limit
			// the model holds for the new method.
			buildLimitComponents();
			refreshComponents();
		} else {
			// On a refusal the selection is reset from the model's current limit type, which
			// undoes the user's choice in the combo.
			refreshMethods();
		}
		// Re-attached on both paths, so later user selections are handled again.
		this.methodChooser.addActionListener(this.methodActionListener);
	}

	private boolean confirmMethodChange() {
		var model = hms.model.data.ModelRegistry.getModel();
		// When the model has no results, the change is accepted without asking.
		if (!model.hasResults()) {
			return true;
		}

		var message = Messages.get("ElementSubbasin_ChangeInfiltrationLimitMethods");
		var title = "Warning";
		var option = JOptionPane.showConfirmDialog(Hms.hmsFrame(), message, title,
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Only an explicit Yes confirms; No, or closing the dialog (CLOSED_OPTION), counts as a
		// refusal.
		return option == JOptionPane.YES_OPTION;
	}
}
