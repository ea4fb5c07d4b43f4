package hms.model.basin.reservoir;

import hms.model.basin.hydraulics.Breach;
import hms.model.basin.hydraulics.HydraulicStructure;
import hms.model.basin.hydraulics.StructureType;
import hms.model.basin.sediment.SeepageMethod;

/**
 * A reservoir route that releases through outlet structures (conduits): its outlets, spillways,
 * dam tops and pumps counted and set by kind, its dam seepage, dam break, additional release and
 * evaporation, whether it adapts its time step, and the tailwaters of its reservoir
 * (ReservoirBasin), as the reservoir element editor (ElementReservoirEditor) edits them.
 */
public interface RouteElement extends ReservoirBasin {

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

    /** Whether each step is split into shorter ones until the pool storage settles. */
    boolean isAdaptive();

    void setAdaptive(boolean adaptive);

    /** The breach of the dam; null for none. */
    Breach getDamBreak();

    boolean hasDamBreak();

    void addDamBreak(StructureType type);

    void removeDamBreak();

    /** The additional release (from a gage); null for none. */
    HydraulicStructure getAdditionalRelease();

    boolean hasAdditionalRelease();

    void addAdditionalRelease(StructureType type);

    void removeAdditionalRelease();
}
