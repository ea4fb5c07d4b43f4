/*
 * Builds the list of source kinds that a grid of a given GridType may come from, and converts
 * between those display names and GridEntryType. External DSS is always offered. Modifiable DSS is
 * offered for only seven types, and ASCII plus GeoTIFF for a longer set, so the list depends
 * entirely on the type passed to the constructor.
 */
package hms.gui.combo;

import hms.gui.widget.SearchableComboBox;
import hms.model.data.GridEntryType;
import hms.model.data.GridType;

import java.util.ArrayList;
import java.util.List;

/**
 * Combo box which lets the users choose the source type of a grid
 * 
 *
 */
public class DataSourceTypeCombo extends SearchableComboBox<String>{
	private final GridType type; //type of data 
	
	/**
	 * Constructor
	 * @param type type of data
	 */
	public DataSourceTypeCombo(GridType type) {
		// The type must be non-null, since loadOptions calls equals on it.
		this.type = type;
		this.loadOptions();
	}

	/**
	 * Loads the options
	 */
	private void loadOptions() {
		List<String> options = new ArrayList<>();
		
		// The entries always come in this order: external DSS, then modifiable DSS, then ASCII and
		// GeoTIFF.
		options.add(GridEntryType.EXTERNAL_DSS.getDisplayName());
		// Example: PRECIPITATION passes this test but not the next, giving external and modifiable
		// DSS. COLD_CONTENT passes both tests, giving four entries. ELEVATION gets external DSS,
		// ASCII and GeoTIFF.
		if(this.type.equals(GridType.PRECIPITATION)
		|| this.type.equals(GridType.TEMPERATURE)
		|| this.type.equals(GridType.COLD_CONTENT)
		|| this.type.equals(GridType.COLD_CONTENT_ATI)
		|| this.type.equals(GridType.LIQUID_WATER_CONTENT)
		|| this.type.equals(GridType.MELT_RATE_ATI)
		|| this.type.equals(GridType.SNOW_WATER_EQUIVALENT))
			options.add(GridEntryType.MODIFIABLE_DSS.getDisplayName());
		if(this.type.equals(GridType.ALBEDO)
		|| this.type.equals(GridType.ASPECT)
		|| this.type.equals(GridType.COLD_CONTENT)
		|| this.type.equals(GridType.COLD_CONTENT_ATI)
		|| this.type.equals(GridType.ELEVATION)
		|| this.type.equals(GridType.FLOW_LENGTH)
		|| this.type.equals(GridType.IMPERVIOUS_AREA)
		|| this.type.equals(GridType.LIQUID_WATER_CONTENT)
		|| this.type.equals(GridType.MELT_RATE_ATI)
		|| this.type.equals(GridType.MOISTURE_DEFICIT)
		|| this.type.equals(GridType.PERCOLATION_RATE)
		|| this.type.equals(GridType.POROSITY)
		|| this.type.equals(GridType.PRECIPITATION_FREQUENCY)
		|| this.type.equals(GridType.PRECIPITATION_NORMAL)
		|| this.type.equals(GridType.PRECIPITATION_STORM_DURATION)
		|| this.type.equals(GridType.PRECIPITATION_STORM_TIME_TO_PEAK)
		|| this.type.equals(GridType.ROUGHNESS)
		|| this.type.equals(GridType.SATURATION)
		|| this.type.equals(GridType.SCS_CURVE_NUMBER)
		|| this.type.equals(GridType.SLOPE)
		|| this.type.equals(GridType.SNOW_DEPTH)
		|| this.type.equals(GridType.SNOW_WATER_EQUIVALENT)
		|| this.type.equals(GridType.STORAGE_CAPACITY)
		|| this.type.equals(GridType.STORAGE_COEFFICIENT)
		|| this.type.equals(GridType.WATER_CONTENT)
		|| this.type.equals(GridType.WATER_POTENTIAL)) {
			options.add(GridEntryType.ASCII.getDisplayName());
			options.add(GridEntryType.GEOTIFF.getDisplayName());
		}
		this.setItems(options);
		this.setSelectedValue("--None--");
	}
	
	/**
	 * Sets the type of source
	 * @param source source type to select
	 */
	public void setSource(GridEntryType source) {
		// UNSPECIFIED has no entry of its own, so it is shown as the "--None--" text; a null
		// source throws NullPointerException from equals.
		this.setSelectedValue(source.equals(GridEntryType.UNSPECIFIED) ? "--None--" : source.getDisplayName());
	}
	
	/**
	 * Gets the selected source
	 * @return source
	 */
	public GridEntryType getSource() {
		// Inverse of setSource through the display names; the shown text is the only link back to
		// the enum.
		return GridEntryType.fromDisplayName(this.getSelectedValue());
	}
	
}
