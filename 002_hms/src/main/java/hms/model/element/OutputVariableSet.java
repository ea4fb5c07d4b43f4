/*
 * Holds the spatial output variables chosen for a data selection and derives a default set from
 * the basin and meteorologic models that the owner names. Defaults come from looking up the
 * owner's basin name in the model registry, scanning its subbasins, then reading the snow method
 * of the named met model; each proxy is refreshed after it has been read. Stored variables go in
 * through addVariable, which keeps one per type. They are written as summaries and read back from
 * property records. The copy constructor builds a new variable from each one in the old set.
 */
package hms.model.element;

import hms.util.PropertyEntry;
import hms.model.basin.BasinElement4;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.Subbasin2;
import hms.model.basin.erosion.BasinElement;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.sediment.ModelVersion;
import hms.model.basin.mesh.TransformMethod;
import hms.model.data.ModelRegistry;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.snow.SnowMethod;
import hms.model.selection.NonSpatialSelection;
import hms.model.series.SeriesEvent;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps one owner and one variable collection; nothing here shares state with other instances.
 */
public class OutputVariableSet
{
    /**
     * Every lookup asks this owner for the basin and met names again, so renaming them on the
     * owner changes later results.
     */
    private DataSelection owner;
    /**
     * Raw collection of SpatialVariable; its insertion order is the order writeVariables uses.
     */
    private Collection variables;
 
    public OutputVariableSet(DataSelection owner)
    {
        this.owner = owner;
        this.variables =  new ArrayList();
    }

    /**
     * oldVariableSet must be non-null; the copy goes through copyVariables and skips the type
     * check in addVariable.
     */
    public OutputVariableSet(OutputVariableSet oldVariableSet, DataSelection owner)
    {
        this.owner = owner;
        this.variables = copyVariables(oldVariableSet.getVariables());
    }

    private DataSelection getOwner()
    {
        return owner;
    }

    /**
     * Returns a new list and leaves the stored variables untouched. Owners that are series events
     * or non-spatial selections get an empty list. A missing basin also gives an empty list, even
     * if a met model exists, because the met step sits inside the basin branch.
     */
    Collection buildDefaultVariables()
    {
        Collection defaultVariables = new ArrayList();
        DataSelection ds = getOwner();
        if (ds instanceof SeriesEvent || ds instanceof NonSpatialSelection)
            return defaultVariables;

        Basin basin = getBasin();
        if (basin != null)
        {
            // The six excess, loss and precipitation variables are added once when any subbasin
            // exists. With three subbasins they are still added only once.
            Collection subbasins = basin.getElementsByType(ElementType.SUBBASIN);
            //We'll have some defaults to add if the basin has Subbasins
            if (subbasins.size() > 0)
            {
                defaultVariables.add(new SpatialVariable(SpatialVariableType.CUM_EXCESS));
                defaultVariables.add(new SpatialVariable(SpatialVariableType.CUM_LOSS));
                defaultVariables.add(new SpatialVariable(SpatialVariableType.CUM_PRECIP));
                defaultVariables.add(new SpatialVariable(SpatialVariableType.INC_EXCESS));
                defaultVariables.add(new SpatialVariable(SpatialVariableType.INC_LOSS));
                defaultVariables.add(new SpatialVariable(SpatialVariableType.INC_PRECIP));
            }
            
            // This loop adds variables for each 2D subbasin. Two 2D diffusion-wave subbasins give
            // two water surface elevation entries, so the result can repeat a type; addVariable
            // would keep only the first.
            Iterator it = subbasins.iterator();
            Subbasin2 sub2;
            while(it.hasNext())
            {
                // Each element of type SUBBASIN is cast to Subbasin2; any other class throws
                // ClassCastException.
                sub2 = (Subbasin2) ((BasinElement4)it.next());
                if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(sub2.getTransformMethod()))
                {
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.WATER_SURFACE_ELEVATION));
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.HYDRAULIC_DEPTH));
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.AVERAGE_CELL_VELOCITY));
                    // The erosion element and its sediment model are used without null checks, so
                    // a 2D subbasin needs both.
                    BasinElement be = sub2.getErosionElement();
                    if (be.getErosionMethod().equals(ErosionMethod.TWO_D_ST))
                    {
                        // The total bed change and total concentration variables get fixed labels;
                        // the per-class ones below keep their defaults.
                        SpatialVariable sv = new SpatialVariable(SpatialVariableType.BED_CHANGE);
                        sv.setLabel("Total Bed Change");
                        defaultVariables.add(sv);
                        sv = new SpatialVariable(SpatialVariableType.SEDIMENT_CONCENTRATION);
                        sv.setLabel("Total Sediment Concentration");
                        defaultVariables.add(sv);
                        // The SIMPLE_4 sediment method adds bed change and concentration for each
                        // of four grain classes, eight variables in all.
                        if (ModelVersion.SIMPLE_4.equals(be.getSedimentModel().getSedimentMethod()))
                        {
                            defaultVariables.add(new SpatialVariable(SpatialVariableType.CLAY_BED_CHANGE));
                            defaultVariables.add(new SpatialVariable(SpatialVariableType.SILT_BED_CHANGE));
                            defaultVariables.add(new SpatialVariable(SpatialVariableType.SAND_BED_CHANGE));
                            defaultVariables.add(new SpatialVariable(SpatialVariableType.GRAVEL_BED_CHANGE));
                            defaultVariables.add(new SpatialVariable(SpatialVariableType.CLAY_SEDIMENT_CONCENTRATION));
                            defaultVariables.add(new SpatialVariable(SpatialVariableType.SILT_SEDIMENT_CONCENTRATION));
                            defaultVariables.add(new SpatialVariable(SpatialVariableType.SAND_SEDIMENT_CONCENTRATION));
                            defaultVariables.add(new SpatialVariable(SpatialVariableType.GRAVEL_SEDIMENT_CONCENTRATION));
                        }
                    }
                }
            }
            
            // Looks the proxy up again by name and refreshes it once the basin has been read.
            refreshBasin();

            // getMet returns null when no proxy is registered under the owner's met name; the snow
            // step is then skipped.
            MetModel meteorology = getMet();
            if (meteorology != null)
            {
                //add any variables related to the meteorological model
                SnowMethod snowMet = meteorology.getSnowMethod();
                // The snow method must be non-null, or the switch throws NullPointerException.
                // Only one case runs, so shared types such as SWE are added once per call.
                switch (snowMet)
                {
                case TEMPERATURE_INDEX:
                case GRIDDED_TEMPERATURE_INDEX:
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.COLD_CONTENT));
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.COLD_CONTENT_ATI));
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.LIQUID_WATER_CONTENT));
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.MELT_RATE_ATI));
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.SWE));
                    break;
                case ENERGY_BUDGET:
                case GRIDDED_ENERGY_BUDGET:
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.ALBEDO));
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.SNOW_DEPTH));
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.LIQUID_WATER_CONTENT));
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.SWE));
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.SURFACE_TEMPERATURE));
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.PACK_TEMPERATURE));
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.PACK_ENERGY));
                    break;
                case GRIDDED_HYBRID:
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.ALBEDO));
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.LIQUID_WATER_CONTENT));
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.ATI));
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.HEAT_DEFICIT));
                    defaultVariables.add(new SpatialVariable(SpatialVariableType.SWE));
                    break;
                default:
                    break;
                }
                // The refresh happens only when a met model was found.
                refreshMet();
            }
        }
        return defaultVariables;
    }

    /**
     * The caller passes the old set's collection; each item must be a SpatialVariable, or the cast
     * fails.
     */
    private Collection copyVariables(Collection variables)
    {
        Collection values = new ArrayList();
        SpatialVariable oldVariable;
        Iterator it = variables.iterator();
        while (it.hasNext())
        {
            oldVariable = (SpatialVariable) it.next();
            values.add(new SpatialVariable(oldVariable));
        }
        return values;
    }

    /**
     * Gives null when the registry has no basin proxy under the owner's basin name.
     */
    private Basin getBasin()
    {
        Basin basin = null;
        BasinModel proxy = findBasinProxy(getOwner().getBasinName());
        if (proxy != null)
        {
            basin = proxy.getBasin();
        }
        return basin;
    }

    private BasinModel findBasinProxy(String name)
    {
        return (ModelRegistry.getInstance().getBasinProxy(name));
    }

    private void refreshBasin()
    {
        BasinModel proxy = findBasinProxy(getOwner().getBasinName());
        if (proxy != null)
        {
            proxy.refresh();
        }
    }

    private MetModel getMet()
    {
        MetModel met = null;
        MetProxy proxy = findMetProxy(getOwner().getMetName());
        if (proxy != null)
        {
            met = proxy.getModel();
        }
        return met;
    }

    private MetProxy findMetProxy(String name)
    {
        return (ModelRegistry.getInstance().getMetProxy(name));
    }

    private void refreshMet()
    {
        MetProxy proxy = findMetProxy(getOwner().getMetName());
        if (proxy != null)
        {
            proxy.refresh();
        }
    }

    /**
     * Returns the live collection, so adding to it directly skips the one-per-type check in
     * addVariable.
     */
    public Collection getVariables()
    {
        return variables;
    }
    
    /**
     * A linear scan that returns the first variable whose type equals the given one, or null if
     * none matches.
     */
    private SpatialVariable findVariable(SpatialVariableType type)
    {
    	Collection vars = getVariables();
    	Iterator iter = vars.iterator();
    	while (iter.hasNext())
    	{
    		SpatialVariable var = (SpatialVariable) iter.next();
    		if (var.getType().equals(type))
    		{
    			return var;
    		}
    		
    	}
    	return null;
    }
    
    /**
     * Returns false and leaves the set unchanged when a variable of the same type is already held,
     * so the earliest one wins.
     */
    public boolean addVariable(SpatialVariable var)
    {
    	boolean added = false;
    	
    	if (findVariable(var.getType()) == null)
    	{
    		added = getVariables().add(var);
    	}
    	return added;
    }

    /**
     * Each variable writes its own summary in stored order; an empty set writes nothing.
     */
    public void writeVariables(PrintWriter writer)
    {
        Iterator it = getVariables().iterator();
        SpatialVariable var;
        while (it.hasNext())
        {
            var = (SpatialVariable) it.next();
            var.writeSummary(writer);
        }
    }

    /**
     * Each unprocessed entry keyed SpatialVariableType, in any letter case, starts a new variable.
     * That variable parses the whole list. The key entry is then marked processed, so scanning the
     * same list again skips it. Types that repeat are dropped by addVariable.
     */
    public void readVariables(List list)
    {
        SpatialVariable var;
        Iterator it = list.iterator();
        PropertyEntry pr;
        while (it.hasNext())
        {
            pr = (PropertyEntry) it.next();
            if (!pr.processed)
            {
                if (pr.key.equalsIgnoreCase("SpatialVariableType"))
                {
                    var = new SpatialVariable();
                    var.parseRecords(list);
                    addVariable(var);
                    pr.processed = true;
                }
            }
        }
    }

}
