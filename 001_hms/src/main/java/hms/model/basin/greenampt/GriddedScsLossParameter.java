/*
 * Names the two parameters of the gridded SCS loss method plus an UNDEFINED fallback. Each
 * constant carries an internal name, a message key for its display text and an order index, and
 * fromName maps stored property names back to constants.
 */
package hms.model.basin.greenampt;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.NamedElement;
import hms.util.DataTimeUtil;

public enum GriddedScsLossParameter implements NamedElement
{
  POTENTIAL_RETENTION_SCALE_FACTOR("Potential Retention Scale Factor",
    "GridSCSPotentialRetentionScaleFactorKey", 1),
  INITIAL_ABSTRACTION_RATIO("Initial Abstraction Ratio",
    "GridSCSInitialAbstractionRatioKey", 0),

  UNDEFINED("Undefined", "UndefinedParameterKey", -1);

  private String _internalName = null;
  private String _noBlanksName = null;
  private String _displayStringKey = null;
  private int _orderIndex = -1;
  
  private GriddedScsLossParameter(String internalName, String displayStringKey, int orderIndex)
  {
    this._internalName = internalName;
    this._displayStringKey = displayStringKey;
    this._orderIndex = orderIndex;
    // The blank-free name is computed once here and is the form that fromName compares against.
    this._noBlanksName = DataTimeUtil.removeBlanks(internalName);
  }


  @Override
  public String getInternalName()
  {
      return this._internalName;
  }


  public String getNoBlanksName()
  {
      return this._noBlanksName;
  }

  /* getIndex is implemented for NamedElement interface. */
  @Override
  public int getIndex()
  {
      return this._orderIndex;
  }


  @Override
  public String getDisplayName(boolean prefixWithTypeName)
  {
      String prefixDisplayName = "";
      // With a prefix, the method's label from Messages comes first, followed by " - ".
      if(prefixWithTypeName)
      {
          prefixDisplayName = Messages.getString("LGS_Name");
          prefixDisplayName += " - ";
      }

      return prefixDisplayName.concat(Messages.getString(this._displayStringKey));
  }


  @Override
  public MethodCategory getCategory()
  {
      return LossMethodType.GRIDDED_SCS_LOSS.getCategory();
  }

  /**
   * Compares against each blank-free name ignoring case; no match, including a null name, gives
   * UNDEFINED instead of an exception.
   */
  public static GriddedScsLossParameter fromName(String name)
  {
    for (GriddedScsLossParameter p : values())
    {
      if (p.getNoBlanksName().equalsIgnoreCase(name))
      {
        return p;
      }
    }

    return UNDEFINED;
  }
}
