/*
 * Base type for the panels that edit an infiltration limit; it supplies components, apply and
 * dispose through Tab, ComponentProvider and GuiListener. The static factory picks the concrete
 * panel from the limit's runtime type.
 */
package hms.gui.infiltration;

import hms.gui.GuiListener;
import hms.gui.basin.ComponentProvider;
import hms.gui.editors.Tab;
import hms.model.basin.surface.BurnInfiltrationLimit;
import hms.model.basin.surface.InfiltrationLimit;
import hms.model.basin.surface.InfiltrationLimiter;

import java.util.logging.Logger;

/**
 * Base class for the panels of an infiltration limit
 */
public abstract class InfiltrationLimitPanel
	implements Tab, ComponentProvider, GuiListener {

	private static final Logger logger =
		Logger.getLogger(InfiltrationLimitPanel.class.getName());

	/**
	 * Build the panel of the given <code>limit</code>, or null if its type is not supported
	 */
	public static InfiltrationLimitPanel create(InfiltrationLimit limit) {
		// Tested in order: a BurnInfiltrationLimit gets BurnInfiltrationPanel, then an
		// InfiltrationLimiter gets InfiltrationLimiterPanel.
		if (limit instanceof BurnInfiltrationLimit x)
			return new BurnInfiltrationPanel(x);
		if (limit instanceof InfiltrationLimiter x)
			return new InfiltrationLimiterPanel(x);
		// Any other type, including a null limit, logs a warning and yields null, which the
		// calling panels treat as having no limit rows.
		logger.warning("InfiltrationLimitComponents is not supported for this InfiltrationLimit");
		return null;
	}
}
