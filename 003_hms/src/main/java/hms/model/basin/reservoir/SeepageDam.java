/*
 * Abstract hydraulic model for dam seepage. It fixes the structure type as undefined dam seepage
 * and leaves construction and copying to HydraulicModel.
 */
package hms.model.basin.reservoir;

import hms.model.basin.BasinElement2;
import hms.model.basin.hydraulics.HydraulicModel;
import hms.model.basin.hydraulics.StructureType;

public abstract class SeepageDam extends HydraulicModel
{
	public SeepageDam(BasinElement2 element)
	{
		super(element);
	}

  public SeepageDam(HydraulicModel source, BasinElement2 element)
  {
  	super(source, element);
  }

  @Override
  public StructureType getStructureType()
  {
    return StructureType.UNDEFINED_DAM_SEEPAGE;
  }

}
