/*
 * Reloads its PorosityPanel's field whenever the sediment method reports a porosity change,
 * rereading the value from the model instead of using the one passed.
 */
package hms.gui.reservoir.editor;

import hms.ParamRange;
import hms.model.basin.reservoir.SedimentListener;
import hms.model.basin.reservoir.SedimentMethod;

class PorosityModelListener extends SedimentListener
{
	final PorosityPanel porosityPanel;

	PorosityModelListener(PorosityPanel porosityPanel, SedimentMethod reservoir)
	{
		super(reservoir);
        this.porosityPanel = porosityPanel;
    }

	@Override
	public void onPorosityChanged(ParamRange newValue)
	{
		porosityPanel.refreshPorosity();
	}
}
