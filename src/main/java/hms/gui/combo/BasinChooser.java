package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinSelection;

import java.util.Objects;

import javax.swing.JComboBox;

/**
 * Picks an element of a basin model (e.g. the computation point of a hypothetical storm): the
 * none entry, then the basin's element names. select loads a selection, isModified tells whether
 * the user picked another one since, getSelection gives the one picked.
 */
public class BasinChooser extends JComboBox<String> {

	private BasinModel basin;
	private BasinSelection loaded = BasinSelection.empty();

	private BasinChooser(BasinModel basin) {
		this.basin = basin;
		addItem(SearchableComboBox.NONE);
		if (basin != null) {
			Basin model = basin.acquire();
			try {
				model.getElementNames().forEach(this::addItem);
			} finally {
				basin.release();
			}
		}
	}

	public static BasinChooser create(BasinModel basin) {
		return new BasinChooser(basin);
	}

	/** Shows the selection as the loaded one; an element the basin lacks shows as none. */
	public void select(BasinSelection selection) {
		loaded = selection == null ? BasinSelection.empty() : selection;
		setSelectedItem(loaded.isEmpty() ? SearchableComboBox.NONE : loaded.getElementName());
		if (!Objects.equals(getSelectedItem(), loaded.getElementName())) {
			setSelectedItem(SearchableComboBox.NONE);
		}
	}

	/** The element picked, in the chooser's basin model; the empty selection for none. */
	public BasinSelection getSelection() {
		Object item = getSelectedItem();
		if (item == null || SearchableComboBox.NONE.equals(item) || basin == null) {
			return BasinSelection.empty();
		}
		return new BasinSelection(basin.getName(), item.toString());
	}

	public boolean isModified() {
		return !getSelection().equals(loaded.isEmpty() ? BasinSelection.empty() : loaded);
	}

	/** The chooser is done with its basin model. */
	public void dispose() {
		basin = null;
	}
}
