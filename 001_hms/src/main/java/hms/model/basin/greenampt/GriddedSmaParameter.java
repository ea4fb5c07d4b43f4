/*
 * Names the initial storage percentages of the gridded soil moisture accounting method, for the
 * soil and two groundwater layers, plus an UNDEFINED fallback. Each constant holds an internal
 * name, a message key and an order index, and fromName turns stored property names back into
 * constants.
 */
package hms.model.basin.greenampt;

import hms.Messages;
import hms.model.ComponentType;
import hms.model.MethodCategory;
import hms.model.NamedElement;
import hms.util.DataTimeUtil;

public enum GriddedSmaParameter
  implements NamedElement
{
  SOIL_INITIAL_STORAGE("Initial Soil Storage Percent", "GridSMAInitialSoilStorageKey", 0),
  GW1_INITIAL_STORAGE("Initial Gw1 Storage Percent", "GridSMAInitialGw1StorageKey", 1),
  GW2_INITIAL_STORAGE("Initial Gw2 Storage Percent", "GridSMAInitialGw2StorageKey", 2),

  UNDEFINED("Undefined", "UndefinedParameterKey", -1);

  private String _internalName = null;
  private String _noBlanksName = null;
  private String _displayStringKey = null;
  private int _orderIndex = -1;
  
  private GriddedSmaParameter(String internalName, String displayStringKey, int orderIndex)
  {
    this._internalName = internalName;
    this._displayStringKey = displayStringKey;
    this._orderIndex = orderIndex;
    // Stores the blank-free name once so fromName can match against it.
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
      // The prefix is the method label from Messages followed by " - ".
      if(prefixWithTypeName)
      {
          prefixDisplayName = Messages.getString("LGM_Name");
          prefixDisplayName += " - ";
      }

      return prefixDisplayName.concat(Messages.getString(this._displayStringKey));
  }


  @Override
  public MethodCategory getCategory()
  {
      return LossMethodType.GRIDDED_SOIL_MOISTURE_ACCOUNT.getCategory();
  }

  /**
   * Matches each blank-free name ignoring case; an unknown or null name returns UNDEFINED.
   */
  public static GriddedSmaParameter fromName(String name)
  {
    for (GriddedSmaParameter p : values())
    {
      if (p.getNoBlanksName().equalsIgnoreCase(name))
      {
        return p;
      }
    }

    return UNDEFINED;
  }
}
