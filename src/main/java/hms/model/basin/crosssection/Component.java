package hms.model.basin.crosssection;

/** A child that a cross section holds and tells of changes to its tables (see TableListener). */
public interface Component
{
}
