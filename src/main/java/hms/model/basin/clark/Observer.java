package hms.model.basin.clark;

/**
 * An observer a transform keeps in its list (BasinTransform.dataRecords); the transform's own
 * listener types (ClarkListener) extend it and are picked out of the list by type.
 */
public interface Observer
{
}
