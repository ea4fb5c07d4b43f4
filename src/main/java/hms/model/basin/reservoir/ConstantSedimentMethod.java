package hms.model.basin.reservoir;

/**
 * A reservoir sediment method that traps a fixed percentage of each grain type's inflow
 * (SedimentTrap, the efficiency trap). The reservoir sediment editor shows such methods the fall
 * velocity and non-cohesive rows.
 */
public interface ConstantSedimentMethod {
}
