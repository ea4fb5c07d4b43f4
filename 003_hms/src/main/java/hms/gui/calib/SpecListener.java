/*
 * Forwards specification changes to the Swing event thread, where a SpecRunnable checks each one
 * against the owner.
 */
package hms.gui.calib;

import hms.model.data.ComputeSpecificationAdapter;
import hms.model.element.ComputeResult;

import javax.swing.SwingUtilities;

class SpecListener extends ComputeSpecificationAdapter
{
	CalibCalcRangeInfoView view;
	final CalibCalcRangeInfoView owner;

	public SpecListener(CalibCalcRangeInfoView owner, CalibCalcRangeInfoView view)
	{
		this.owner = owner;

		this.view = view;
	}

	@Override
	public void dispose()
	{
		super.dispose();
		// A SpecRunnable still queued after this point sees a null view, and its exception handler
		// logs the resulting NullPointerException.
		this.view = null;
	}

	@Override
	public void specificationChanged(ComputeResult specification, Class<?> type)
	{
		SwingUtilities.invokeLater(new SpecRunnable(this, specification));
	}
}
