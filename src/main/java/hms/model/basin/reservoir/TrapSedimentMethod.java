package hms.model.basin.reservoir;

/**
 * A reservoir sediment method that traps a variable share of each grain class, from the pool's
 * capacity and inflow (BruneVariableTrap, ChenVariableTrap, and 002 Reservoir's ReservoirInflow and
 * ReservoirTemperature methods). The reservoir sediment editor shows
 * such methods the fall velocity and non-cohesive rows.
 */
public interface TrapSedimentMethod {
}
