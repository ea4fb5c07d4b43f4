package hms.gui.basin.erosion;

import hms.ParamRange;
import hms.model.basin.erosion.ErosionMethod;

/**
 * Source of the relief and burn area values edited by the {@link ReliefBurnPanel}.
 */

public interface ReliefBurnSource {
    
	/** Returns the relief. */
	ParamRange getRelief();
    
	/** Sets the relief from the entered text. */
	int setRelief(final String eValue);
    
	/** Returns the burn area. */
	ParamRange getBurnArea();
    
	/** Sets the burn area from the entered text. */
	int setBurnArea(final String aValue);
    
}
