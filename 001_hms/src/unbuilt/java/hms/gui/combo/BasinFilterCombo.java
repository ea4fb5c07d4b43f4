/*
 * Lists an all-basins entry followed by the basin names of a MetModel, and keeps that list current
 * through a BasinFilterListener that calls refresh on basin changes. The listener is created
 * before the first refresh and is detached through detachListeners.
 */
package hms.gui.combo;

import hms.Messages;
import hms.gui.GuiListener;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.met.MetListener;
import hms.model.met.MetModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * Supports selecting the basin filter
 * 
 *
 */
public class BasinFilterCombo extends JComboBox<String> implements GuiListener{
	private transient MetModel basins;
	private transient MetListener filter;
	
	/**
	 * Creates a new combo box
	 * @param basins basin store
	 */
	public BasinFilterCombo(MetModel basins) {
		this.basins = basins;
		this.filter = new BasinFilterListener(this, basins);
		this.refresh();
	}
	
	/**
	 * Refreshes the basin list
	 */
	final void refresh() {
		//Build list
		List<String> entries = new ArrayList<>();
		entries.add(Messages.getString("Filter_AllBasins"));
		entries.addAll(this.basins.getBasinNames());
		
		String[] model = entries.toArray(new String[0]);
		
		// Replacing the model drops the previous selection, so BasinFilterListener saves it
		// beforehand when it needs it.
		this.setModel(new DefaultComboBoxModel<>(model));
		
		//Select the current basin if it is listed
		BasinModel basin = ModelRegistry.getBasin();
		// Selects the project's current basin when it is in the list, otherwise leaves the new
		// model's default selection; the basin is released once its name has been read.
		if(basin !=  null) {
			String name = basin.getName();
			if (Arrays.asList(model).contains(name))
				this.setSelectedItem(name);
			basin.release();
		}
	}
	
	@Override
	public void detachListeners(){
		this.filter.detach();
	}

}
