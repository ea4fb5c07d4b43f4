package hms.gui.basin.element;

import hms.Category;
import hms.Messages;
import hms.gui.basin.BasePanel;
import hms.gui.basin.ComponentEditor;
import hms.gui.basin.HasEditor;
import hms.gui.widgets.ColumnCount;
import hms.gui.widgets.ComponentFactory;
import hms.gui.widgets.LabeledField;
import hms.model.basin.Basin;
import hms.model.basin.BasinElementListener;
import hms.model.basin.Subbasin2;
import hms.model.basin.IdChangeListener;
import hms.model.basin.ListenerBase;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Provides the basin name and element name fields shared by the element panels,
 * followed by the fields of the current editor.
 */
public abstract class BasinElementPanel extends BasePanel implements HasEditor {
	
	/** Provides the basin name shown in the panel. */
	private final Basin element;
	
	/** Provides the element name shown in the panel. */
	private final Subbasin2 basin;
	
    //
    // Basin element fields
    //
    
	private LabeledField basinNameLabel;
	/**
	 * Package-private so ElementNameListener can write the new basin name into it.
	 */
	LabeledField basinNameField;
	
	private LabeledField elementNameLabel;
	/**
	 * Package-private so ElementIdListener can write the new identifier into it.
	 */
	LabeledField elementNameField;
	
	/* Listen for name changes of the basin. */
	private ListenerBase nameListener;
	/* Listen for name changes of the model element. */
	private IdChangeListener idListener;
	
	/**
	 * Creates the panel and the listeners that keep the name fields current.
	 * The listeners are removed in {@link #dispose()}.
	 */
	protected BasinElementPanel(final Subbasin2 basin, final Basin element) {
		this.element = element;
		this.basin = basin;
		createNameListener();
		createIdListener();
	}
	
	private void createNameListener() {
		nameListener = new ElementNameListener(this, element);
	}
	
	private void createIdListener() {
		idListener = new ElementIdListener(this, basin);
	}
	
	/** Instantiate the individual fields. */
	public void createFields() {

		// Three columns, because every row is a label, a field and a filler, both here and in the
		// editor components.
		setLayout(ComponentFactory.createLayout(ColumnCount.THREE));
		initBasinFields();
		initElementFields();
	}
	
	/** Create the basin name fields. */
	private void initBasinFields() {
		final String basinNameString = Messages.getString("Element_BasinName_L"); //NON-NLS
		final String basinTooltipString = Messages.getString("Element_BasinName_TT"); //NON-NLS
		
		basinNameLabel = new LabeledField(basinNameString);
		basinNameLabel.setToolTipText(basinTooltipString);
		basinNameLabel.setBold(true);
		
		basinNameField = new LabeledField(element.name());
		basinNameField.setBold(true);
	}

	/** Create the element name fields. */
	private void initElementFields() {
		final String nameString = Messages.getString("Element_Name_L"); //NON-NLS
		final String tooltipString = Messages.getString("Element_Name_TT"); //NON-NLS
		
		elementNameLabel = new LabeledField(nameString);
		elementNameLabel.setToolTipText(tooltipString);
		elementNameLabel.setBold(true);
		
		elementNameField = new LabeledField(basin.getName());
		elementNameField.setBold(true);
	}

	/** {@inheritDoc} */
	@Override
	public boolean supports(final Category cType) {
		// This panel reports no supported category.
		return false;
	}

	/** Remove the name listeners, if any. */
	@Override
    public void dispose() {
    	// Optional.ofNullable skips any listener that was never created.
    	Optional.ofNullable(nameListener).ifPresent(ListenerBase::unregister);
    	Optional.ofNullable(idListener).ifPresent(BasinElementListener::unregister);
    }
    
	/**
	 * Set the values of all unmodified fields and rebuilds the layout.
	 */
	@Override
	public void refresh() {
		final ComponentEditor editor = getEditor();
		// Without an editor, nothing is refreshed and the layout is left as it is.
		if (null != editor) {
			editor.updateFields();
			rebuildLayout(editor);
		}
	}
	
	/** Get the basin model. */
	protected Subbasin2 getBasin() {
		return basin;
	}
		
	/** Rebuild the panel layout, adding in specific fields from the editor. */
	protected void rebuildLayout(final ComponentEditor editor) {
		// Everything is removed first so a rebuild never duplicates components. The name rows
		// always come before the editor's rows.
		removeAll();
		addComponents(createComponentList());
		addComponents(editor.getEditorComponents());
		revalidate();
		repaint();
	}
	
	/** Add the specified components. */
	private void addComponents(final Component... components) {
		for (Component nextField : components) {
			add(nextField);
		}
	}
	
	/** Create the component array for the panel layout. */
	private Component[] createComponentList() {
		final List<Component> components = new ArrayList<>();
		// New fillers are created on each rebuild, because the old ones were removed by
		// removeAll().
		Collections.addAll(components, basinNameLabel, basinNameField, ComponentFactory.createFiller());
		Collections.addAll(components, elementNameLabel, elementNameField, ComponentFactory.createFiller());
		
		return components.toArray(new Component[0]);
	}

}
