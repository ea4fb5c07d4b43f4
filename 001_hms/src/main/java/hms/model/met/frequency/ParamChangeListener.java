/*
 * Basin observer that renames a setting's storm element. When the changed entry equals the storm's
 * elementName and the storm's basinName equals paramName, the storm takes pValue as its element
 * name.
 */
package hms.model.met.frequency;

import hms.model.basin.Basin;
import hms.model.basin.BasinObserver2;

import java.util.Objects;

class ParamChangeListener extends BasinObserver2
{
    final String paramName;
    final PrecipSetting owner;
	
    ParamChangeListener(PrecipSetting owner,Basin source,String pName)
    {
        super(source);
        this.owner = owner;
        paramName = pName;
    }
    @Override
    public void onEntryChanged(String pName, String pValue)
    {
        if (Objects.equals(owner.storm.basinName,paramName) && Objects.equals(owner.storm.elementName,pName))
            owner.storm.setElementName(pValue);
    }
}
