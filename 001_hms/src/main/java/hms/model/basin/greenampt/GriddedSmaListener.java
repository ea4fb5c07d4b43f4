/*
 * Listener base for GriddedSmaLoss with one empty callback for each kind of change, such as name,
 * DSS file, start and end, value limits, units and variation settings. Subclasses override only
 * the hooks they need; calls to the others do nothing.
 */
package hms.model.basin.greenampt;

import hms.ParamRange;
import hms.VariationMethod;

public class GriddedSmaListener extends LossParameterListener
{
  /**
   * Hands the observed loss element to LossParameterListener.
   */
  public GriddedSmaListener(GriddedSmaLoss loss)
  {
    super(loss);
  }

  public void onTypeChanged(String pType)
  {
  }

  public void onAliasChanged(String paramString)
  {
  }

  public void onCodeChanged(String code)
  {
  }

  public void onNameChanged(String pName)
  {
  }

  public void onKeyChanged(String name)
  {
  }

  public void onDssFileChanged(String file)
  {
  }

  public void onDescriptionChanged(String pName)
  {
  }

  public void onPathChanged(String pName)
  {
  }

  public void onIndexChanged(int index)
  {
  }

  public void onStartChanged(String date)
  {
  }

  public void onEndChanged(String date)
  {
  }

  public void onSourceChanged(String source)
  {
  }

  public void onLabelChanged(String label)
  {
  }

  public void onValueChanged(ParamRange p)
  {
  }

  public void onMinimumChanged(ParamRange p)
  {
  }

  public void onMaximumChanged(ParamRange p)
  {
  }

  public void onNoteChanged(String note)
  {
  }

  public void onOffsetChanged(String s)
  {
  }

  public void onUnitsChanged(String units)
  {
  }

  public void onPatternChanged(VariationMethod p)
  {
  }

  public void onScaleChanged(VariationMethod s)
  {
  }

  public void onPrefixChanged(VariationMethod prefix)
  {
  }

  public void onSuffixChanged(VariationMethod suffix)
  {
  }

  public void onSeriesChanged(VariationMethod series)
  {
  }
}
