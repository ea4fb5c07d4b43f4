package hms.model.basin.reservoir;

import hms.model.basin.hydraulics.HydraulicStructure;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.sediment.SeepageMethod;

/**
 * A reservoir route that releases through outlet structures (conduits): its outlets, spillways,
 * dam tops and pumps counted and set by kind, its dam seepage and its evaporation, as the
 * reservoir element editor (ElementReservoirEditor) edits them.
 */
public interface RouteElement extends OutflowCurve {

    /** The structure at the index (from 0); null when there is none. */
    HydraulicStructure getConduit(int index);

    int getOutletCount();

    int getSpillwayCount();

    int getDamTopCount();

    int getPumpCount();

    /** Adds outlets of the type, or removes the last ones, until the route has count of them. */
    void setOutletCount(StructureType type, int count);

    void setSpillwayCount(StructureType type, int count);

    void setDamTopCount(StructureType type, int count);

    void setPumpCount(StructureType type, int count);

    /** The seepage through the dam; null for none. */
    SeepageMethod getDamSeepage();

    boolean hasDamSeepage();

    void addDamSeepage(StructureType type);

    void removeDamSeepage();

    boolean hasEvaporation();

    void setEvaporationMethod(EvaporationMethod method);
}
