package hms.model.data;

import java.util.Comparator;

/**
 * Orders the temperature gages of the sediment panels' gage lists as the gages order themselves:
 * by gage name with the project collator (DataGage.compareGages).
 */
public class TemperatureGageComparator implements Comparator<DataGage> {

	@Override
	public int compare(DataGage first, DataGage second) {
		return first.compareGages(second);
	}
}
