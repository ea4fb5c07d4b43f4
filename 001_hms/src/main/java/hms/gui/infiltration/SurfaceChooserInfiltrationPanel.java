/*
 * Edits a UniformModel: a surface storage text row, a maximum surface row that picks a
 * storage-capacity grid source, an infiltration limit method chooser, and the rows of a nested
 * limit panel chosen by the limit's type. A SurfaceChooserModelListener calls the package-private
 * refresh methods on model changes. apply() writes the surface text, the chosen grid name and the
 * nested panel's values. A method change is written immediately after confirmation and triggers a
 * rebuild of the limit panel. dispose() unregisters the listener and disposes the grid combo and
 * the nested panel.
 */
package hms.gui.infiltration;

import hms.Hms;
import hms.Messages;
import hms.ParamRange;
import hms.gui.GuiListener;
import hms.gui.chooser.GridChooserButton;
import hms.gui.combo.DataSourceCombo;
import hms.gui.basin.ComponentProvider;
import hms.gui.editors.Tab;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.gui.widget.SearchableComboBox;
import hms.gui.widgets.TextField;
import hms.model.basin.surface.BoundaryType;
import hms.model.basin.surface.UniformModel;
import hms.model.basin.surface.UniformModelListener;
import hms.model.basin.surface.InfiltrationLimit;
import hms.model.basin.surface.ModelListeners;
import hms.model.data.FieldLimits;
import hms.model.data.GridType;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The panel for UniformModel
 * 
 * @see UniformModel
 */
public class SurfaceChooserInfiltrationPanel extends InfiltrationPanel {

	private final UniformModel model;
	/**
	 * Kept only so dispose() can unregister it from the model.
	 */
	private final UniformModelListener listener;

	private LabeledField surfaceLabel;
	private TextField surfaceField;

	private LabeledField maxSurfaceLabel;
	/**
	 * Lists STORAGE_CAPACITY grid sources; its selected value is the maximum surface and is stored
	 * in the model as a String.
	 */
	private DataSourceCombo maxSurfaceChooser;
	/**
	 * Button bound to maxSurfaceChooser; it sits in the maximum surface row in place of a spacer.
	 */
	private GridChooserButton storageChooser;

	private LabeledField methodLabel;
	private SearchableComboBox<String> methodChooser;
	/**
	 * Stored so onMethodChanged can detach and re-attach the same instance.
	 */
	private ActionListener methodActionListener;

	/**
	 * Null when the model's limit type has no panel in InfiltrationLimitPanel.create.
	 */
	private InfiltrationLimitPanel limitComponents;

	public SurfaceChooserInfiltrationPanel(UniformModel model) {
		this.model = model;
		this.listener = createListener();
		buildComponents();
	}

	private UniformModelListener createListener() {
		return new SurfaceChooserModelListener(this, model);
	}

	@Override
	public void dispose() {
		Optional.ofNullable(this.listener).ifPresent(ModelListeners::unregister);
		// Unlike the plain text field in SurfaceInfiltrationPanel, the grid combo has its own
		// dispose that must be called.
		Optional.ofNullable(this.maxSurfaceChooser).ifPresent(DataSourceCombo::dispose);
		Optional.ofNullable(this.limitComponents).ifPresent(GuiListener::dispose);
	}

	/**
	 * Each builder fills its widgets from the model straight after creating them, and the limit
	 * panel is built last from the current limit.
	 */
	private void buildComponents() {
		buildSurfaceRow();
		buildMaxSurfaceRow();
		buildMethodRow();
		buildLimitComponents();
	}

	private void buildSurfaceRow() {
		this.surfaceLabel = new LabeledField(Messages.get("USDG_Surface_L"), true);
		this.surfaceLabel.setToolTipText(Messages.get("USDG_Surface_TT"));
		this.surfaceField = new TextField(FieldLimits.DOUBLE_FIELD.formatter());
		refreshSurface();
	}

	private void buildMaxSurfaceRow() {
		this.maxSurfaceLabel = new LabeledField(Messages.get("USDG_MaxSurface_L"), true);
		this.maxSurfaceLabel.setToolTipText(Messages.get("USDG_MaxSurface_TT"));
		this.maxSurfaceChooser = new DataSourceCombo(GridType.STORAGE_CAPACITY);
		// The combo is filled before the chooser button is created around it.
		refreshMaxSurface();
		this.storageChooser = new GridChooserButton(maxSurfaceChooser);
		this.storageChooser.setToolTipText(Messages.get("USDG_MaxSurface_Chooser_TT"));
	}

	private void buildMethodRow() {
		this.methodLabel = new LabeledField(Messages.get("USDG_InfiltrationMethod_L"), true);
		this.methodLabel.setToolTipText(Messages.get("USDG_InfiltrationMethod_TT"));
		this.methodChooser = new SearchableComboBox<>(FieldLimits.METHODS.options());
		refreshMethods();
		// Deferred with invokeLater so the confirmation dialog opens after the combo has finished
		// its current event.
		this.methodActionListener = event -> SwingUtilities.invokeLater(this::onMethodChanged);
		// Attached after refreshMethods, so the initial selection does not count as a user change.
		this.methodChooser.addActionListener(this.methodActionListener);
	}

	private void buildLimitComponents() {
		Optional.ofNullable(this.limitComponents).ifPresent(GuiListener::dispose);
		this.limitComponents = InfiltrationLimitPanel.create(this.model.getInfiltrationLimit());
	}

	// ------------------------------------------------
	// Refresh

	/**
	 * Refresh the Surface row
	 */
	final void refreshSurface() {
		var value = this.model.getSurface();
		// A null surface gives an empty label and an empty field.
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
		// The model value is handed to the combo unchanged; no null handling happens here.
		this.maxSurfaceChooser.setValue(maxSurface);
	}

	/**
	 * Refresh the methods in ComboBox
	 */
	final void refreshMethods() {

		// Rebuild the chooser items
		var methods = new ArrayList<BoundaryType>();
		// Always exactly these three methods, in this order, rebuilt on each refresh.
		methods.add(BoundaryType.NONE);
		methods.add(BoundaryType.PAK_LEE);
		methods.add(BoundaryType.TIME_SERIES);
		var methodNames = methods.stream().map(BoundaryType::getName).collect(Collectors.toList());
		this.methodChooser.setItems(methodNames);

		// Choose an item
		var limit = this.model.getInfiltrationLimit();
		String methodName = Optional.ofNullable(limit)
				.map(InfiltrationLimit::getType)
				.map(BoundaryType::getName)
				.orElse("");
		// An empty name is set when the model has no limit or the limit has no type.
		this.methodChooser.setValue(methodName);
	}

	// ------------------------------------------------
	// Components

	@Override
	public Component[] components() {
		// The order is surface, maximum surface, method, then the limit rows, with three
		// components per fixed row.
		var components = new ArrayList<Component>();
		components.addAll(List.of(surfaceRowComponents()));
		components.addAll(List.of(maxSurfaceRowComponents()));
		components.addAll(List.of(methodRowComponents()));
		components.addAll(List.of(limitRowComponents()));
		return components.toArray(Component[]::new);
	}

	private Component[] surfaceRowComponents() {
		return new Component[] {
				this.surfaceLabel,
				this.surfaceField,
				ComponentFactory.spacer(),
		};
	}

	/**
	 * The third slot holds the grid chooser button, so this row is still three components wide.
	 */
	private Component[] maxSurfaceRowComponents() {
		return new Component[] {
				this.maxSurfaceLabel,
				this.maxSurfaceChooser,
				this.storageChooser,
		};
	}

	private Component[] methodRowComponents() {
		return new Component[] {
				this.methodLabel,
				this.methodChooser,
				ComponentFactory.spacer(),
		};
	}

	private Component[] limitRowComponents() {
		// An unsupported limit contributes no components.
		return Optional.ofNullable(this.limitComponents).map(Tab::components).orElse(new Component[0]);
	}

	// ------------------------------------------------
	// Apply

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
		var text = this.maxSurfaceChooser.getValue();
		// No grid selected is stored as an empty string, never as null.
		this.model.setMaxSurface(text == null ? "" : text);
	}

	private void applyMethod() {
		var type = BoundaryType.fromName(this.methodChooser.getSelected());
		this.model.setMethod(type);
	}

	private void applyLimit() {
		Optional.ofNullable(this.limitComponents).ifPresent(ComponentProvider::apply);
	}

	// ------------------------------------------------
	// Event

	private void onMethodChanged() {
		// Detached so that refreshMethods, run either on cancel or through the model listener
		// after setMethod, does not queue onMethodChanged again.
		this.methodChooser.removeActionListener(this.methodActionListener);
		if (confirmMethodChange()) {
			applyMethod();
			// Rebuilt after the model has switched method, so the new panel edits the new limit.
			buildLimitComponents();
			refreshComponents();
		} else {
			// Cancelling restores the combo from the model's unchanged limit type.
			refreshMethods();
		}
		this.methodChooser.addActionListener(this.methodActionListener);
	}

	private boolean confirmMethodChange() {
		var model = hms.model.data.ModelRegistry.getModel();
		// No prompt is shown while the model has no results.
		if (!model.hasResults()) {
			return true;
		}

		var message = Messages.get("ElementSubbasin_ChangeInfiltrationLimitMethods");
		var title = "Warning";
		var option = JOptionPane.showConfirmDialog(Hms.hmsFrame(), message, title,
				JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		// Closing the dialog returns CLOSED_OPTION, which is treated the same as No.
		return option == JOptionPane.YES_OPTION;
	}
}
