/*
 * Offers two localized labels, average then time series, as plain strings; callers read the choice
 * as text, since no typed getter exists.
 */
package hms.gui.combo;

import hms.Messages;
import hms.gui.widget.SearchableComboBox;

import java.util.List;

public class SedimentMuskingumComboBox extends SearchableComboBox<String> {

	private static final String averageLabel = Messages.get("Global_SedimentMuskingumSdrReach_Average");
	private static final String timeSeriesLabel = Messages.get("Global_SedimentMuskingumSdrReach_TimeSeries");

	public SedimentMuskingumComboBox() {
		setItems(List.of(averageLabel, timeSeriesLabel));
	}

}
