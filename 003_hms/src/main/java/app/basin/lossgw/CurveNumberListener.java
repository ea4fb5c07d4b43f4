/*
 * Relays curve number model change events to a CurveNumberPanel. Each callback ignores the value
 * it receives and asks the panel to re-read that one setting from the model, so what the panel
 * shows comes from the model rather than from the event.
 */
package app.basin.lossgw;

import hms.ParamRange;
import hms.model.basin.ValueSource;
import hms.model.basin.loss.CurveNumberModel;
import hms.model.basin.loss.CurveNumberModelListener;

/**
 * Model listener for curve number synchronization.
 *
 */

class CurveNumberListener
  extends CurveNumberModelListener
  {

  //--------------------------
  // Private Data Members
  //--------------------------

  final CurveNumberPanel panel;

  //-----------------------
  // Constructor
  //-----------------------

  CurveNumberListener(final CurveNumberPanel owner, final CurveNumberModel model)
    {
    super(model);
    panel = owner;
    }

  /**
   * The source argument is unused; loadCurveNumberType reads the source back from the model and
   * selects it in the type combo.
   */
  @Override
  public void curveNumberSourceChanged(final ValueSource source)
    {
    panel.loadCurveNumberType();
    }

  @Override
  public void gridChanged(final String values)
    {
    panel.loadGrid();
    }

  @Override
  public void ratioChanged(final ParamRange value)
    {
    panel.loadRatio();
    }

  @Override
  public void factorChanged(final ParamRange value)
    {
    panel.loadFactor();
    }

  }
