package hms.gui.basin.discretization;

/**
 * What a basin table model is made from: the basin and the method whose subbasins it lists. The
 * builders hand themselves to the table models as this.
 */
public interface TableModelSource {
}
